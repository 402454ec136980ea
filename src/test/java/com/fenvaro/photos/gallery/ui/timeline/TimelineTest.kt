/*
 * Robolectric tests of the memories tab of the gallery home: opening a memory, the editor buttons
 * beside it together with the picker they start, and the year list. setUp seeds ten recent photos,
 * starts the home activity and keeps the memories list returned by HomeRows.list. timeline()
 * climbs from that list to the ancestor that holds the collage button, where the other buttons are
 * looked up, and opened() reads whatever fragment sits in fragment_container. Each step clicks,
 * then idles the main looper or waits on an adapter before checking a fragment or a started
 * intent.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.MediaRows.waitFor
import app.gallery.ui.media.MediaSortFragment
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorSelectActivity
import com.fenvaro.photos.gallery.common.ui.search.SearchResultFragment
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
import java.util.Calendar

/** The memories tab of the gallery home on ten photos of the last minutes (a memory needs ten recent items). */
@RunWith(RobolectricTestRunner::class)
class TimelineTest {

    private lateinit var activity: GalleryHomeActivity
    private lateinit var memories: RecyclerView

    @Before
    fun setUp() {
        HomeRows.tenRecentPhotos()
        activity = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        memories = HomeRows.list(activity, 2, R.id.rv_time_list, 0)
    }

    /**
     * The climb stops at the first ancestor containing ll_collage; if none does, the cast of a
     * non-View parent fails, so every button lookup assumes the collage button shares this
     * hierarchy.
     */
    private fun timeline(): View = memories.parent.let { var v = it as View; while (v.findViewById<View>(R.id.ll_collage) == null) v = v.parent as View; v }

    /**
     * Returns null once the container is empty, which the back-press check below relies on.
     */
    private fun opened() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun memoryOpensItsMediaUnderItsHeader() {
        memories.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_switcher)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = opened()
        assertTrue(detail is TimeDetailFragment)
        // single() fails unless exactly one MediaSortFragment child is attached, so a duplicated
        // detail list would be caught.
        val sort = detail!!.childFragmentManager.fragments.filterIsInstance<MediaSortFragment>().single()
        val grid: RecyclerView = sort.requireView().findViewById(R.id.rv_media_list)!!
        // The header and the ten photos.
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        assertEquals(11, grid.adapter!!.itemCount)

        // Back pops the detail, leaving the container empty.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(opened() == null)
    }

    @Test
    fun editorButtonsPickMediaForTheirEditorAndThePickReachesTheEditor() {
        timeline().findViewById<View>(R.id.ll_poster)!!.performClick()
        val poster: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(WelneNorSelectActivity::class.java.name, poster.component!!.className)
        assertEquals("welnenor.intent.action.SELECT", poster.action)
        // getIntExtra falls back to 0, so a missing limit fails the check rather than passing
        // silently.
        assertEquals(9, poster.getIntExtra("key-max-picked", 0))

        timeline().findViewById<View>(R.id.ll_free)!!.performClick()
        val free: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("Free", free.getStringExtra("key-editor-type"))
        assertEquals(1, free.getIntExtra("key-media-type", 0))

        // The intent captured from the free button is replayed into the picker, which therefore
        // sees exactly the extras the button sent.
        val picker = Robolectric.buildActivity(WelneNorSelectActivity::class.java, free).setup().get()
        val list: RecyclerView = picker.findViewById(R.id.picker_list)!!
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Ten rows: the picker lists the seeded photos with no header, unlike the eleven rows of
        // the memory detail.
        assertEquals(10, list.adapter!!.itemCount)
        HomeRows.layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.picker_done)!!.performClick()
        // Done starts the editor; the editor type travels under key_editor_type, with underscores,
        // unlike the hyphenated key the picker received.
        val editor = shadowOf(picker).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.component!!.className)
        assertEquals("Free", editor.getStringExtra("key_editor_type"))
        // Two URIs, one for each cell tapped.
        assertEquals(2, editor.getParcelableArrayListExtra<android.net.Uri>("extra-image-uris")!!.size)
    }

    @Test
    fun yearRowOpensThatYearsItems() {
        val years: RecyclerView = timeline().findViewById(R.id.rv_time)!!
        waitFor { (years.adapter?.itemCount ?: 0) > 0 }
        // One row, because all ten photos fall in the current year, whose number the title must
        // show.
        assertEquals(1, years.adapter!!.itemCount)
        HomeRows.layOut(years)
        val row = years.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}", row.findViewById<TextView>(R.id.title)!!.text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val result = opened()
        assertTrue(result is SearchResultFragment)
        val grid: RecyclerView = result!!.requireView().findViewById(R.id.rv_media_list)!!
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        // Ten items: the same photos without the header row that the memory detail adds.
        assertEquals(10, grid.adapter!!.itemCount)
    }
}
