/*
 * Exercises HomeViewModel's trash, restore, delete, private-album restore and click counting
 * against two provider images in DCIM/Camera. setUp loads the view model once and takes its sorted
 * item list, which each test passes to the job under test. Results are checked in three places:
 * the files on disk, the provider's image row count through storeRows, and the gallery's Room rows
 * read through offMain.
 */
package app.gallery.picker.viewmodel

import android.provider.MediaStore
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The recycle-bin and click-count jobs of HomeViewModel, on rows of the media provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelFilesTest {

    private val now = System.currentTimeMillis()
    private lateinit var viewModel: HomeViewModel
    private lateinit var items: List<MediaItem>

    @Before
    fun setUp() {
        MediaRows.setUp()
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        add(false, "DCIM/Camera", "b.jpg", now - 2000)
        viewModel = MediaRows.loadedViewModel()
        // Items come from the view model's sorted list after the first scan, rather than being
        // built by hand.
        items = viewModel.sortedMediaItems.next { viewModel.sortMediaList() }
    }

    /**
     * Counts every image row the provider still holds. use closes the cursor.
     */
    private fun storeRows(): Int =
        MediaRows.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
            .use { it.count }

    @Test
    fun recycleBinKeepsTrashedItemsUntilRestoredOrDeleted() {
        // Trashing must move both files out of DCIM/Camera and remove their provider rows, as the
        // checks below require.
        viewModel.moveMediaToTrash(items.toMutableList())
        waitFor { viewModel.progressData.value?.isFinished == true }
        assertFalse(file("DCIM/Camera", "a.jpg").exists())
        assertEquals(0, storeRows())
        val bin = viewModel.mediaItems.next { viewModel.loadRecyclerBinList(0) }
        assertEquals(setOf("a.jpg", "b.jpg"), bin.map { it.fileName }.toSet())
        // Every bin item is flagged, and its file exists at recyclePath.
        assertTrue(bin.all { it.inRecycleBin && File(it.recyclePath!!).exists() })

        val restored = bin.first { it.fileName == "a.jpg" }
        val dropped = bin.first { it.fileName == "b.jpg" }
        // next ends on the first progress value, and the following wait ends on the finished one.
        viewModel.progressData.next { viewModel.restoreFromRecyclerBin(mutableListOf(restored)) }
        waitFor { viewModel.progressData.value!!.isFinished }
        // The restore brings back one provider row and the file at its original place.
        assertEquals(1, storeRows())
        assertTrue(file("DCIM/Camera", "a.jpg").exists())

        // Read before dropping, because the check afterwards needs the path.
        val recyclePath = dropped.recyclePath!!
        viewModel.dropMedia(mutableListOf(dropped))
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        // Polls the Room row until the deletion has run in the background.
        waitFor { offMain { dao.getImage(dropped.mediaId) } == null }
        assertFalse(File(recyclePath).exists())
        // With a.jpg restored and b.jpg dropped, the bin is empty.
        assertTrue(viewModel.mediaItems.next { viewModel.loadRecyclerBinList(0) }.isEmpty())
    }

    @Test
    fun restoringFromThePrivateAlbumLeavesTheBinsItemsThere() {
        // Private picture 101 exists only in the gallery's database and the private folder, not in
        // the provider.
        MediaRows.addPrivate(101, "DCIM/Camera", "d.jpg", now - 4000)
        viewModel.moveMediaToTrash(items.toMutableList())
        waitFor { viewModel.progressData.value?.isFinished == true }
        val listener = MediaRows.Listener()
        // Restores everything the private list holds, which is only d.jpg.
        viewModel.restoreFromPrivateAlbum(viewModel.mediaItems.next { viewModel.loadPrivateData(0) }.toMutableList(), listener)
        // The listener is told of one removed item, the restored private picture.
        waitFor { listener.removed?.size == 1 }
        val bin = viewModel.mediaItems.next { viewModel.loadRecyclerBinList(0) }
        // The bin still holds both trashed pictures, because restoring private items does not
        // touch it.
        assertEquals(setOf("a.jpg", "b.jpg"), bin.map { it.fileName }.toSet())
        // The store gave the restored picture a new id; no row is left under the private one.
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        assertNull(offMain { dao.getImage(101) })
    }

    @Test
    fun clicksAreCountedOnTheRow() {
        val item = items.first()
        viewModel.addMediaClickTimes(item)
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        // One click must leave sortOrder at 1 on the stored row. The row is polled because the
        // update runs in the background.
        waitFor { offMain { dao.getImage(item.mediaId)!!.sortOrder } == 1 }
    }
}
