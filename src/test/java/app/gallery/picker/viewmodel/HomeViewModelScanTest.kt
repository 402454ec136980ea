/*
 * Checks HomeViewModel's first scan and its reload after a provider change by counting the
 * MemoryUpdateEvent posts the gallery sends. The test registers itself on the default EventBus
 * after MediaRows.setUp has dropped the previous bus, so it sees only its own events, and it
 * unregisters afterwards. Four rows are added before the view model exists, so the first scan
 * finds them all.
 */
package app.gallery.picker.viewmodel

import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.event.MemoryUpdateEvent
import app.gallery.repository.GalleryRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelScanTest {

    /**
     * Counts MemoryUpdateEvent posts. onMemoryUpdate increments it, and the waitFor conditions
     * read it.
     */
    private var events = 0

    @Subscribe
    fun onMemoryUpdate(event: MemoryUpdateEvent) {
        events++
    }

    @Before
    fun setUp() {
        MediaRows.setUp()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun scanFillsTheAlbumsAndAMediaStoreChangeReloadsThem() {
        val now = System.currentTimeMillis()
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        add(false, "DCIM/Camera", "b.jpg", now - 2000)
        add(false, "Pictures/Trip", "c.jpg", now - 3000)
        add(true, "DCIM/Camera", "d.mp4", now - 4000)

        val viewModel = HomeViewModel(MediaRows.app)
        val repository = GalleryRepository.getInstance(MediaRows.app)
        // Waits for both conditions, loading finished and at least one event posted, so the counts
        // are read after a reload was announced.
        waitFor { !repository.isLoading && events > 0 }
        // With 3 images and 1 video, trashedCount holds the image count and mediaCount the video
        // count.
        assertEquals(3, viewModel.trashedCount)
        assertEquals(1, viewModel.mediaCount)
        // All three images are stored as unsynced rows.
        assertEquals(3, MediaRows.offMain { repository.database.getMediaDao().getUnsyncedImages().size })

        viewModel.refreshHomeAlbum()
        waitFor { viewModel.homeAlbums.value != null }
        val albums = viewModel.homeAlbums.value!!
        // Album type 1 spans every folder: 3 images and 1 video.
        val all = albums.first { it.type == 1 }
        assertEquals(3, all.imageCount)
        assertEquals(1, all.videoCount)
        val camera = albums.first { it.title == "Camera" }
        assertEquals(2, camera.imageCount)
        assertEquals(1, camera.videoCount)
        assertEquals(1, albums.first { it.title == "Trip" }.totalCount)

        // A new picture: the observer reloads after its one-second debounce.
        val before = events
        add(false, "Pictures/Trip", "e.jpg", now)
        // Each round moves the main looper clock on by 100 ms, so the debounce passes after about
        // ten rounds. trashedCount then rises to 4 with e.jpg.
        waitFor(100) { viewModel.trashedCount == 4 && events > before }
    }
}
