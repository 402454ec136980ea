/*
 * Checks the path from the gallery's multi-select edit button to the photo editor's collage mode.
 * Two JPEG pictures are written through MediaRows, and the gallery activity waits first for the
 * repository and then for its grid. One cell is long-clicked to start selection and a second is
 * clicked. The intent started by the edit button is then built into a PhotoEditorActivity. The
 * asserts check the intent's function-type extra, the editor's mode and the width of the combined
 * bitmap.
 */
package cn.quavitia.kxcamera.app

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity
import filter.camera.snap.photo.video.panorama.R
import host.EditorStandIns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gallery's edit action reaches the editor through the handler the app (CameraApp) gives the gallery. */
@RunWith(RobolectricTestRunner::class)
class EditorLauncherTest {

    /**
     * Inserts a MediaStore row through add, then writes a real 200x100 red JPEG into it, so that
     * decoding in the gallery and the editor finds actual pixels.
     */
    private fun picture(folder: String, name: String, taken: Long): Uri {
        val uri = add(false, folder, name, taken)
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        MediaRows.app.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    @Test
    fun editingTwoSelectedPhotosOpensThemInTheEditorsCollage() {
        MediaRows.setUp()
        val now = System.currentTimeMillis()
        picture("DCIM/Camera", "a.jpg", now - 1000)
        picture("DCIM/Camera", "b.jpg", now - 2000)
        // The gallery reads from the repository, so its load must finish before the activity
        // starts, or the two rows may be missing.
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
        val gallery = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        val pager: ViewPager2 = gallery.findViewById(R.id.pager)!!
        // The adapter's list also holds entries that are not MediaItem (filtered out below), so
        // two pictures give more than two items.
        waitFor { (pager.findViewById<RecyclerView>(R.id.rv_media_list)?.adapter?.itemCount ?: 0) > 2 }
        val grid: RecyclerView = pager.findViewById(R.id.rv_media_list)!!
        // A RecyclerView binds view holders only after measure and layout; without these,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        val media = (grid.adapter as com.fenvaro.photos.gallery.common.ui.media.MediaGridAdapter<*>).currentList
            .withIndex().filter { it.value is MediaItem }.map { it.index }
        fun cell(position: Int): View = grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv_image)!!
        // The long click starts the selection with the first picture, and the plain click then
        // adds the second.
        cell(media[0]).performLongClick()
        cell(media[1]).performClick()
        gallery.findViewById<View>(R.id.welnenor_selected_bottom_edit)!!.performClick()

        val started = shadowOf(gallery).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, started.component!!.className)
        assertEquals("collageSplicing", started.getStringExtra("key_function_type"))
        EditorStandIns.register(MediaRows.app)
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, started).setup().get()
        // Lets the editor finish the work it posts to the main looper before its mode and bitmap
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Collage", editor.editMode.toString())
        // Two pictures side by side, the long side at the preview size.
        assertEquals(1280, editor.editorView.bitmap.width)
    }
}
