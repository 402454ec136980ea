/*
 * Exercises HomeViewModel's album lists, album contents, renaming, copying and moving against
 * three provider rows: image a.jpg and video b.mp4 in DCIM/Camera, and image c.jpg in
 * Pictures/Trip. Each test waits for the first scan through loadedViewModel, then starts a job and
 * reads its result with next, which observes a LiveData only around that start. Long jobs report
 * through progressData, so tests wait until its value is finished before checking files or the
 * database.
 */
package app.gallery.picker.viewmodel

import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.file
import app.gallery.MediaRows.next
import app.gallery.MediaRows.offMain
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The album jobs of HomeViewModel, on rows of the media provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelAlbumsTest {

    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        MediaRows.setUp()
        // Taken times 1, 2 and 3 seconds back fix the newest-first order: a.jpg, then b.mp4, then
        // c.jpg.
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        add(true, "DCIM/Camera", "b.mp4", now - 2000)
        add(false, "Pictures/Trip", "c.jpg", now - 3000)
    }

    @Test
    fun albumListsFollowTheMode() {
        val viewModel = MediaRows.loadedViewModel()
        val home = viewModel.homeAlbums.next { viewModel.refreshHomeAlbum() }.map { it.type }
        // Uses containsAll rather than equality, because the home list may carry more album types
        // than these.
        assertTrue(home.containsAll(listOf(1, 2, 3, 4, 7, 8)))
        val noPrivate = viewModel.homeAlbums.next { viewModel.refreshNoPrivateModeAlbum() }.map { it.type }
        assertTrue(noPrivate.containsAll(listOf(1, 2, 3, 4, 7)))
        // Type 8 appears in the full home list but not in the mode without private albums.
        assertFalse(8 in noPrivate)
        val folders = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }
        // Folder albums take their title from the last path segment, so DCIM/Camera shows as
        // Camera.
        assertEquals(setOf("Camera", "Trip"), folders.map { it.title }.toSet())
    }

    @Test
    fun albumChildrenAndDetailListTheAlbumsItems() {
        val viewModel = MediaRows.loadedViewModel()
        val folders = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }
        val camera = folders.first { it.title == "Camera" }
        val children = viewModel.mediaItems.next { viewModel.loadAlbumChildrenList(camera) }
        // The Camera album holds both kinds of item, listed newest first.
        assertEquals(listOf("a.jpg", "b.mp4"), children.map { it.fileName })

        var detail: List<MediaItem>? = null
        // loadAlbumDetail answers through a callback rather than LiveData, so the test polls the
        // captured value.
        viewModel.loadAlbumDetail(folders) { detail = it }
        waitFor { detail != null }
        // All three rows, across both folders.
        assertEquals(3, detail!!.size)
    }

    @Test
    fun renameMovesTheAlbumsFilesIntoTheNewFolder() {
        val viewModel = MediaRows.loadedViewModel()
        val trip = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }.first { it.title == "Trip" }
        // next returns on the first progress value, which may come before the job ends, hence the
        // second wait.
        viewModel.progressData.next { viewModel.renameAlbum(trip, "Holiday") }
        waitFor { viewModel.progressData.value!!.isFinished }
        assertTrue(file("Pictures/Holiday", "c.jpg").exists())
        assertFalse(file("Pictures/Trip", "c.jpg").exists())
        val renamed = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }.first { it.title == "Holiday" }
        // The album's path now names the new folder under Pictures.
        assertEquals(file("Pictures", "Holiday").path, renamed.path)
    }

    @Test
    fun renameStoresTheMovedItemsNewRow() {
        val viewModel = MediaRows.loadedViewModel()
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        viewModel.renameAlbum(viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }.first { it.title == "Trip" }, "Holiday")
        waitFor { viewModel.progressData.value?.isFinished == true }
        // The database row must carry the file's new path.
        assertTrue(file("Pictures/Holiday", "c.jpg").path in offMain { dao.getAllImages() }.map { it.path })
    }

    @Test
    fun renameFromAndroidRMovesTheItemsIntoANewAlbum() {
        val viewModel = MediaRows.loadedViewModel()
        val trip = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }.first { it.title == "Trip" }
        val items = viewModel.mediaItems.next { viewModel.loadAlbumChildrenList(trip) }
        // This variant takes the new name and the album's items rather than the album itself.
        viewModel.renameAlbumAfterAndroidR("Summer", items.toMutableList())
        waitFor { viewModel.progressData.value?.isFinished == true }
        assertTrue(file("Pictures/Summer", "c.jpg").exists())
        assertFalse(file("Pictures/Trip", "c.jpg").exists())
    }

    @Test
    fun copyKeepsTheOriginalAndMoveReportsBothSides() {
        val viewModel = MediaRows.loadedViewModel()
        val folders = viewModel.otherAlbums.next { viewModel.refreshOtherAlbum(3) }
        val camera = folders.first { it.title == "Camera" }
        val trip = folders.first { it.title == "Trip" }
        val tripItems = viewModel.mediaItems.next { viewModel.loadAlbumChildrenList(trip) }

        viewModel.copyToAlbum(camera, tripItems.toMutableList())
        // Waits for the copied file to appear in Camera. The source must still exist afterwards.
        waitFor { file("DCIM/Camera", "c.jpg").exists() }
        assertTrue(file("Pictures/Trip", "c.jpg").exists())

        val listener = MediaRows.Listener()
        viewModel.moveToAlbum(camera, tripItems.toMutableList(), listener)
        // The replaced pair arrives once the move ends, with the old items first and the new ones
        // second.
        waitFor { listener.replaced != null }
        assertEquals("c.jpg", listener.replaced!!.first.single().fileName)
        // Camera already holds c.jpg from the copy, so the moved file is numbered with a space: c
        // (1).jpg.
        assertEquals(file("DCIM/Camera", "c (1).jpg").path, listener.replaced!!.second.single().path)
        // The move, unlike the copy, removes the source file.
        assertFalse(file("Pictures/Trip", "c.jpg").exists())
    }
}
