/*
 * Drives the private album reached from the albums tab on the home screen. setUp starts the home
 * screen, takes its album list and adds two private files. openPrivateAlbum taps the hidden-album
 * cell to show the PIN fragment, type presses pad buttons by their labels, and privateGrid finds
 * the media grid in the child fragment that appears once a PIN is accepted. Each step either idles
 * the main looper or polls with waitFor, because some results arrive only after the click.
 */
package app.gallery.ui.password

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.waitFor
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity
import com.fenvaro.photos.gallery.ui.HomeRows
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The private album from the albums tab: its PIN pad, then its media restored or deleted. */
@RunWith(RobolectricTestRunner::class)
class PrivateAlbumTest {

    private lateinit var activity: GalleryHomeActivity
    private lateinit var albums: RecyclerView

    @Before
    fun setUp() {
        activity = HomeRows.start(thirdIsVideo = false)
        albums = HomeRows.list(activity, 1, R.id.album_list, 2)
        // d.jpg and e.jpg are in the private album.
        val now = System.currentTimeMillis()
        // d.jpg is 4 seconds old and e.jpg is 5, so d.jpg is the newer of the two.
        MediaRows.addPrivate(101, "DCIM/Camera", "d.jpg", now - 4000)
        MediaRows.addPrivate(102, "DCIM/Camera", "e.jpg", now - 5000)
    }

    private fun openPrivateAlbum(): PrivateGalleryFragment {
        // A RecyclerView has no child views until it is laid out, so the hidden-album cell can
        // only be found after this call.
        HomeRows.layOut(albums)
        albums.findViewById<View>(R.id.cl_hidden)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if the container holds any other fragment, so a tap that does not open
        // the album fails here.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PrivateGalleryFragment
    }

    private fun type(fragment: PrivateGalleryFragment, pin: String) {
        val pad = fragment.requireView().findViewById<ViewGroup>(R.id.welnenor_private_pinLockView)!!
        // Each digit picks the first pad child whose text equals it. The pad must hold only
        // Buttons, or the cast throws, and first throws if no button carries that digit.
        for (digit in pin) {
            (0 until pad.childCount).map { pad.getChildAt(it) as Button }.first { it.text == digit.toString() }.performClick()
        }
        // One idle after all the digits lets the PIN check and any fragment change run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun privateGrid(fragment: PrivateGalleryFragment): Pair<View, RecyclerView> {
        // requireView throws if the media fragment has no view yet, as happens before a PIN is
        // accepted.
        val media = fragment.childFragmentManager.findFragmentById(R.id.welnenor_private_privateFragment)!!.requireView()
        val grid: RecyclerView = media.findViewById(R.id.rv_media_list)!!
        return media to grid
    }

    @Test
    fun firstPinIsSetThenTheListRestoresAndDeletes() {
        var album = openPrivateAlbum()
        // No PIN is stored yet, so typing 1234 and confirming sets it, and the store returns it
        // through getEmail.
        type(album, "1234")
        album.requireView().findViewById<View>(R.id.recovery_confirm)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1234", PinAccountStore.getInstance(MediaRows.app).getEmail())
        var (media, grid) = privateGrid(album)
        // The grid fills after the fragment appears, so the test waits for a first item before it
        // checks that both private files are there.
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, grid.adapter!!.itemCount)
        HomeRows.layOut(grid)

        // Restore one.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image)!!.performLongClick()
        // The long press starts a selection with the cell at position 0, and this layout restores
        // it after the dialog is confirmed.
        media.findViewById<View>(R.id.decryption_layout)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The test does not pin down which file sits at position 0, so either name coming back
        // counts.
        waitFor { MediaRows.file("DCIM/Camera", "d.jpg").exists() || MediaRows.file("DCIM/Camera", "e.jpg").exists() }
        waitFor(500) { grid.adapter?.itemCount == 1 }

        // The album asks the PIN again: a wrong one is refused, the right one opens it.
        activity.onBackPressed()
        // Going back closes the album; opening it again now asks for the stored PIN.
        shadowOf(Looper.getMainLooper()).idle()
        album = openPrivateAlbum()
        type(album, "9999")
        // A wrong PIN only shows the pin_incorrect toast, and the same pad then takes the right
        // one without reopening the album.
        assertEquals(MediaRows.app.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast())
        type(album, "1234")
        // The album shows new views after the PIN is accepted, so the media view and the grid are
        // looked up again.
        privateGrid(album).let { media = it.first; grid = it.second }
        waitFor(500) { grid.adapter?.itemCount == 1 }
        HomeRows.layOut(grid)

        // Delete the other.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image)!!.performLongClick()
        media.findViewById<View>(R.id.delete_layout)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The test waits until the grid is empty before it lists the hidden directory. list()!!
        // also fails if that directory does not exist.
        waitFor(500) { grid.adapter?.itemCount == 0 }
        // Neither leaves a copy in the private folder.
        assertEquals(emptyList<String>(), File(GalleryFeatureFlags.FeatureSupport.hiddenDirectory()).list()!!.toList())
    }

    @Test
    fun deleteInTheDetailDropsThePageAndTheCellAndClosesAfterTheLast() {
        // With a PIN already stored, the pad checks the typed digits instead of setting them.
        PinAccountStore.getInstance(MediaRows.app).setEmail("1234")
        val album = openPrivateAlbum()
        type(album, "1234")
        val grid = privateGrid(album).second
        waitFor { grid.adapter?.itemCount == 2 }
        HomeRows.layOut(grid)
        // A plain tap opens the detail screen. Robolectric only records the started intent, so the
        // test builds that activity from the intent itself.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image)!!.performClick()
        val detail = Robolectric.buildActivity(GalleryDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val pager: ViewPager2 = detail.findViewById(R.id.detail_pager)!!
        waitFor { pager.adapter?.itemCount == 2 }
        // left is the number of items after each delete: 1, then 0. After the last delete the
        // detail screen finishes, so its pager may never reach 0, which is why isFinishing also
        // ends the wait.
        for (left in listOf(1, 0)) {
            detail.findViewById<View>(R.id.layout_detail_delete)!!.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor(500) { grid.adapter?.itemCount == left && (pager.adapter?.itemCount == left || detail.isFinishing) }
        }
        assertTrue(detail.isFinishing)
    }

    @Test
    fun forgottenPinPageSaysItCannotBeRecovered() {
        PinAccountStore.getInstance(MediaRows.app).setEmail("1234")
        val album = openPrivateAlbum()
        val retrieve: TextView = album.requireView().findViewById(R.id.welnenor_retrievePassword)!!
        // The retrieve link shows because a PIN was stored before the album opened.
        assertEquals(View.VISIBLE, retrieve.visibility)
        retrieve.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val message: TextView = album.requireView().findViewById(R.id.recovery_message)!!
        assertEquals(MediaRows.app.getString(R.string.pin_not_recoverable), message.text.toString())
        album.requireView().findViewById<View>(R.id.recovery_confirm)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the confirm, no fragment is left in the email container, so the recovery page has
        // closed.
        assertTrue(album.childFragmentManager.findFragmentById(R.id.welnenor_private_emailFragment) == null)
    }
}
