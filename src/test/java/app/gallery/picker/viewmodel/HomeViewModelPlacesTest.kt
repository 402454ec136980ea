/*
 * Checks that HomeViewModel loads an item by URI, stores it, decodes its location into address
 * fields, and offers those fields to locality, text and year search. Location decoding goes
 * through Geocoder, which ParisGeocoder replaces through Robolectric's shadow config. The second
 * test checks that a decoding pass started by loading an item also rewrites a stored video's
 * address and clears the store's language-change flag.
 */
package app.gallery.picker.viewmodel

import android.location.Address
import android.location.Geocoder
import androidx.exifinterface.media.ExifInterface
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.file
import app.gallery.MediaRows.next
import app.gallery.MediaRows.offMain
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import app.gallery.source.PinAccountStore
import com.fenvaro.photos.gallery.data.bean.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Calendar
import java.util.Locale

/** Item by URI, address decoding and search of HomeViewModel, on rows of the media provider stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeViewModelPlacesTest.ParisGeocoder::class])
class HomeViewModelPlacesTest {

    /** A Robolectric shadow of the Geocoder, answering one address in Paris near the point asked. */
    @Implements(Geocoder::class)
    class ParisGeocoder {
        /**
         * isPresent is static on Geocoder, so the shadow's version sits in the companion with
         * JvmStatic. Returning true tells callers that a geocoder can be used.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }

        /**
         * Only latitudes within 0.01 of 48.85 get the Paris address. Any other point gets an empty
         * list, as for a place with no result.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            if (Math.abs(latitude - 48.85) < 0.01) listOf(Address(Locale.FRANCE).apply {
                setAddressLine(0, "1 Rue de Rivoli, Paris, France")
                adminArea = "Île-de-France"
                locality = "Paris"
                thoroughfare = "Rue de Rivoli"
                countryName = "France"
            }) else emptyList()
    }

    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        MediaRows.setUp()
    }

    @Test
    fun itemByUriIsStoredAndItsPlaceDecodedAndSearchable() {
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        val viewModel = MediaRows.loadedViewModel()
        // Added after the first scan, so the item has to be fetched by its URI.
        val uri = add(false, "DCIM/Camera", "b.jpg", now)
        val photo = file("DCIM/Camera", "b.jpg")
        photo.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte()))
        // The point 48.85, 2.35 written here falls inside the shadow's 0.01 window.
        ExifInterface(photo.path).apply { setLatLong(48.85, 2.35) }.saveAttributes()

        val item = viewModel.mediaItemByUri.next { viewModel.loadMediaItemByUri(uri) }!!
        assertEquals("b.jpg", item.fileName)

        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        // Decoding runs in the background, so the row is polled until its locality is filled.
        waitFor { offMain { dao.getImage(item.mediaId)?.locality } == "Paris" }
        val stored = offMain { dao.getImage(item.mediaId)!! }
        assertEquals("1 Rue de Rivoli, Paris, France", stored.address)
        assertEquals("France", stored.countryName)
        assertEquals(48.85, stored.latitude, 0.001)

        val places = viewModel.localitySearchResults.next { viewModel.loadSearchLocalityData() }
        // Only b.jpg has a location, so Paris counts one item.
        assertEquals(listOf("Paris" to 1), places.map { it.locality to it.count })
        val found = viewModel.searchResults.next { viewModel.search("rivoli") }
        // The lower-case query finds the item through its address, and the results form a single
        // group.
        assertEquals(listOf("b.jpg"), found.single().list.map { it.fileName })

        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        val years = viewModel.yearSearchResults.next { viewModel.loadSearchYearData() }
        // Both rows were taken seconds ago, so every year group is expected to be the current
        // year.
        assertTrue(years.all { it.year == year })
    }

    @Test
    fun aNewLanguageDecodesTheVideosPlacesAgain() {
        val viewModel = MediaRows.loadedViewModel()
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        // Video 7 has coordinates and a stale address, but no provider row.
        offMain { dao.insertVideo(VideoItem(7).apply { latitude = 48.85; longitude = 2.35; address = "Old place" }) }

        // Loading any item by URI starts the decoding pass. The item itself is not checked.
        viewModel.mediaItemByUri.next { viewModel.loadMediaItemByUri(add(false, "DCIM/Camera", "b.jpg", now)) }
        // Waits until the store's language-change flag is cleared. After that, the video's address
        // must be the shadow's answer.
        waitFor { !PinAccountStore.getInstance(MediaRows.app).isLanguageChange() }
        assertEquals("1 Rue de Rivoli, Paris, France", offMain { dao.getVideo(7)!!.address })
    }
}
