/*
 * Exercises the search screen on ten recent photos plus two from last year. It covers typing the
 * year, tapping a year suggestion, stepping back out and re-posting search groups while a row is
 * open. Views are looked up inside the fragment in fragment_container, and opened results appear
 * in fly_container. Fragment commits and LiveData delivery run on the main looper, so each test
 * idles the looper or polls with waitFor before it looks anything up.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.picker.viewmodel.HomeViewModel
import com.fenvaro.photos.gallery.data.bean.SearchResult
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

/** The search screen on ten rows of this year and two of last year. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Read once per test instance; the queries and the expected year titles are both built from
     * it.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private lateinit var activity: SearchActivity

    @Before
    fun setUp() {
        // The two old rows sit at one year ago and one minute before that, which gives the second
        // year suggestion.
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis
        // Ten rows this year plus two last year, so the year list holds exactly 2 entries.
        HomeRows.tenRecentPhotos { (0 until 2).forEach { add(false, "DCIM/Camera", "old$it.jpg", lastYear - it * 60_000L) } }
        activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
    }

    /** The search screen's own view (its layout is the activity's too). */
    private fun <T : View> find(id: Int): T = fragmentIn(R.id.fragment_container)!!.requireView().findViewById(id)!!

    /**
     * Returns null when the container is empty, which the back test asserts for fly_container.
     */
    private fun fragmentIn(id: Int) = activity.supportFragmentManager.findFragmentById(id)

    /**
     * Throws if the fragment is missing or has no rv_media_list.
     */
    private fun grid(fragment: androidx.fragment.app.Fragment?): RecyclerView = fragment!!.requireView().findViewById(R.id.rv_media_list)!!

    @Test
    fun typedYearShowsEightOfItsItemsThenAllOnMore() {
        val years: RecyclerView = find(R.id.rv_before_search_time)
        waitFor { (years.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, years.adapter!!.itemCount)
        val search: EditText = find(R.id.edt_search)
        search.setText("$year")
        // The search runs on the editor action, not on the text change alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val count: TextView = find(R.id.tv_result_count)
        waitFor { count.text.isNotEmpty() }
        // The count reports all 10 matches of this year, but only 8 of them reach liveMediaItems
        // for the preview; the other two appear only after btn_more.
        assertEquals(MediaRows.app.getString(R.string.search_item_count, 10), count.text.toString())
        assertEquals(View.GONE, find<View>(R.id.before_search_layout).visibility)
        assertEquals(8, SearchDataRepository.liveMediaItems.value!!.size)
        // Runs the pending child-fragment commit so that media_fragment can be found.
        shadowOf(Looper.getMainLooper()).idle()
        val preview = (fragmentIn(R.id.fragment_container) as SearchFragment).childFragmentManager.findFragmentById(R.id.media_fragment)
        assertTrue(preview is SearchMediaFragment)
        waitFor { grid(preview).adapter?.itemCount == 8 }

        find<View>(R.id.btn_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val all = fragmentIn(R.id.fly_container)
        assertTrue(all is SearchResultFragment)
        waitFor { grid(all).adapter?.itemCount == 10 }
    }

    @Test
    fun yearSuggestionOpensItsItemsAndBackStepsOut() {
        val years: RecyclerView = find(R.id.rv_before_search_time)
        waitFor { (years.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, years.adapter!!.itemCount)
        HomeRows.layOut(years)
        // Looks the row up by its title text rather than assuming the order of the year rows.
        val lastYear = (0 until 2).first {
            years.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title)!!.text.toString() == "${year - 1}"
        }
        years.findViewHolderForAdapterPosition(lastYear)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = fragmentIn(R.id.fly_container)
        assertTrue(opened is SearchResultFragment)
        waitFor { grid(opened).adapter?.itemCount == 2 }

        // Back closes the result, then the screen.
        find<View>(R.id.bt_back).performClick()
        // Advances the main looper clock by 300 ms so that delayed work queued by the back click
        // runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        // The first back removes only the result fragment; the screen stays open until the second
        // back.
        assertEquals(null, fragmentIn(R.id.fly_container))
        find<View>(R.id.bt_back).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rerunsWithFewerGroupsWhileARowIsOpenKeepTheScreen() {
        // The activity-scoped view model: values set here reach the screen's observers, as the row
        // count below shows.
        val results = ViewModelProvider(activity)[HomeViewModel::class.java].searchResults
        val groups = listOf(SearchResult(month = "$year-01", title = "January"), SearchResult(month = "$year-02", title = "February"))
        results.value = groups
        val rows: RecyclerView = find(R.id.rv_time_search_result)
        HomeRows.layOut(rows)
        // Opens the second group. The next two posts drop that group and then bring it back while
        // it is open.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        results.value = groups.take(1)
        results.value = groups
        // The screen survives the shrink and regrow and shows both groups again.
        assertEquals(2, rows.adapter!!.itemCount)
    }
}
