/*
 * Drives the home timeline on HomeRows' three rows, where c is a video. It covers the tabs and
 * section headers, opening details, pinch column changes and selection through long press,
 * select-all, drag and back. It then checks each selection bar action: delete, share, favourite,
 * copy or move through the album picker, and add to private. Two further tests cover collapsing
 * the app bar and the delayed database sync. setUp takes page 0's rv_media_list once it has more
 * than three entries, because header and group rows are mixed in with the media. Results of file
 * and database work are polled with waitFor.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorPickerActivity
import com.fenvaro.photos.gallery.common.ui.media.MediaGridAdapter
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SectionItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.google.android.material.tabs.TabLayout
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

@RunWith(RobolectricTestRunner::class)
class GalleryHomeActivityTest {

    private lateinit var activity: GalleryHomeActivity
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        activity = HomeRows.start(thirdIsVideo = true)
        // Three media plus at least one header row, so more than 3 items.
        grid = HomeRows.list(activity, 0, R.id.rv_media_list, 3)
    }

    private fun adapter() = grid.adapter as MediaGridAdapter<*>

    private fun cell(position: Int): View = grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv_image)!!

    /**
     * The list starts with header rows, so this skips to the first MediaItem.
     */
    private fun firstMedia(): Int = adapter().currentList.indexOfFirst { it is MediaItem }

    @Test
    fun homeShowsThreeTabsAndTheDatedPhotosWithTheirCounts() {
        val tabs: TabLayout = activity.findViewById(R.id.tab_layout)!!
        assertEquals(3, tabs.tabCount)
        val list = adapter().currentList
        val header = list[0] as SectionItem
        assertEquals(2, header.count)
        assertEquals(1, header.index)
        assertTrue(list[1] is TimeLineGroupItem)
        // The three media are a.jpg, b.jpg and c.mp4.
        assertEquals(3, list.filterIsInstance<MediaItem>().size)
    }

    @Test
    fun tapOpensTheDetailScreenAndPinchChangesTheColumns() {
        cell(firstMedia()).performClick()
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryDetailActivity::class.java.name, started.component!!.className)
        // The detail screen gets its launch action inside the "args" bundle under
        // "args-intent-action".
        assertEquals("welnenor.intent.action.APP", started.getBundleExtra("args")!!.getString("args-intent-action"))

        val manager = grid.layoutManager as GridLayoutManager
        (grid as ScaleRecyclerView).onScaleListener!!.onZoomOut()
        assertEquals(5, manager.spanCount)
        (grid as ScaleRecyclerView).onScaleListener!!.onZoomOut()
        assertEquals(5, manager.spanCount)
    }

    @Test
    fun searchButtonOpensSearchOnlyOutsideSelectMode() {
        // In selection mode the search button adds no fragment. After cancel, the same click opens
        // SearchFragment in search_container.
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.btn_search)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.search_container))

        activity.findViewById<View>(R.id.select_cancel)!!.performClick()
        activity.findViewById<View>(R.id.btn_search)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.search_container) is SearchFragment)
    }

    @Test
    fun longPressSelectsAndTheBarSelectsAllAndCancels() {
        cell(firstMedia()).performLongClick()
        val selectLayout: View = activity.findViewById(R.id.select_layout)!!
        assertEquals(View.VISIBLE, selectLayout.visibility)
        activity.findViewById<View>(R.id.select_all)!!.performClick()
        assertTrue(activity.findViewById<View>(R.id.select_all)!!.isSelected)
        activity.findViewById<View>(R.id.select_cancel)!!.performClick()
        assertEquals(View.GONE, selectLayout.visibility)
    }

    @Test
    fun dragAfterALongPressSelectsTheCellsPassedOver() {
        // Adapter positions of the media items only, skipping the headers.
        val media = adapter().currentList.withIndex().filter { it.value is MediaItem }.map { it.index }
        cell(media.first()).performLongClick()
        val last = grid.findViewHolderForAdapterPosition(media.last())!!.itemView
        // A move event at the centre of the last media cell; the same event is sent twice on
        // purpose.
        val move = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, last.left + last.width / 2f, last.top + last.height / 2f, 0)
        // The first move hands the gesture to the drag selection, the next ones select.
        grid.dispatchTouchEvent(move)
        grid.dispatchTouchEvent(move)
        // The drag covers the first to the last media item, so the title counts all 3.
        assertEquals(activity.getString(R.string.select_count_title, 3), activity.findViewById<android.widget.TextView>(R.id.select_big_title)!!.text.toString())
    }

    @Test
    fun backLeavesSelectModeFirstThenTheApp() {
        cell(firstMedia()).performLongClick()
        // The first back only leaves selection; the second finishes the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.select_layout)!!.visibility)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deleteMovesTheSelectedItemToTheRecycleBin() {
        val item = adapter().currentList[firstMedia()] as MediaItem
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.welnenor_selected_bottom_delete)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Done once the picked file has left DCIM/Camera.
        waitFor { !MediaRows.file("DCIM/Camera", item.fileName!!).exists() }
    }

    @Test
    fun shareSendsTheSelectedItems() {
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.select_all)!!.performClick()
        activity.findViewById<View>(R.id.welnenor_selected_bottom_share)!!.performClick()
        val chooser: Intent = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // After select-all, the chooser wraps one ACTION_SEND_MULTIPLE carrying all 3 URIs.
        assertEquals(3, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun favouriteMarksTheSelectedItem() {
        val item = adapter().currentList[firstMedia()] as MediaItem
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.welnenor_selected_bottom_favorite)!!.performClick()
        val viewModel = androidx.lifecycle.ViewModelProvider(activity)[app.gallery.picker.viewmodel.HomeViewModel::class.java]
        // Waits for the progress to finish before it reads the stored row's favorite flag.
        waitFor { viewModel.progressData.value?.isFinished == true }
        val repository = GalleryRepository.getInstance(MediaRows.app)
        assertTrue(MediaRows.offMain { repository.database.getMediaDao().getAllImages() }.single { it.fileName == item.fileName }.favorite)
    }

    /** Selects the first item, starts the album picker from the more menu's item, picks Trip there and hands its answer back. */
    private fun pickTripFromMore(menuItem: Int) {
        // Selects the first media item and opens the more menu, then clicks the given item in the
        // newest popup window.
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.welnenor_selected_botttom_more)!!.performClick()
        HomeRows.clickPopupItem(menuItem)
        // The album picker is started for a result, in album-pick mode.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("welnenor.intent.action.ALBUM-PICK", pick.intent.action)

        val picker = Robolectric.buildActivity(WelneNorPickerActivity::class.java, pick.intent).setup().get()
        val albums: RecyclerView = picker.findViewById(R.id.picker_list)!!
        waitFor { (albums.adapter?.itemCount ?: 0) >= 2 }
        HomeRows.layOut(albums)
        // Trip is found by its title text, since the album order is not assumed.
        albums.findViewHolderForAdapterPosition(HomeRows.position(albums, R.id.welnenor_album_item_title, "Trip"))!!.itemView.performClick()
        // Robolectric does not carry a result between separately built activities, so the picker's
        // result code and intent are handed back to the home by hand.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun copyToTheAlbumPickedInThePicker() {
        val item = adapter().currentList[firstMedia()] as MediaItem
        pickTripFromMore(R.id.action_copy_to_album)
        waitFor { MediaRows.file("Pictures/Trip", item.fileName!!).exists() }
        // A copy leaves the source file in DCIM/Camera.
        assertTrue(MediaRows.file("DCIM/Camera", item.fileName!!).exists())
    }

    @Test
    fun moveToTheAlbumPickedInThePicker() {
        val item = adapter().currentList[firstMedia()] as MediaItem
        pickTripFromMore(R.id.action_move_to_album)
        // A move is done only when the file is in Trip and gone from DCIM/Camera.
        waitFor { MediaRows.file("Pictures/Trip", item.fileName!!).exists() && !MediaRows.file("DCIM/Camera", item.fileName!!).exists() }
    }

    @Test
    fun addToPrivateMovesTheItemOutOfTheGalleryWhenAPinIsSet() {
        // The store is given a value before the action, which this path needs according to the
        // test's name.
        PinAccountStore.getInstance(activity).setEmail("1234")
        val item = adapter().currentList[firstMedia()] as MediaItem
        cell(firstMedia()).performLongClick()
        activity.findViewById<View>(R.id.welnenor_selected_botttom_more)!!.performClick()
        HomeRows.clickPopupItem(R.id.welnenor_action_add2private)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val privateFolder = java.io.File(GalleryFeatureFlags.FeatureSupport.hiddenDirectory())
        // The file must leave DCIM/Camera and the hidden folder must gain an entry; list()!!
        // throws if that folder is missing.
        waitFor { !MediaRows.file("DCIM/Camera", item.fileName!!).exists() && privateFolder.list()!!.isNotEmpty() }
    }

    @Test
    fun collapsingTheBarShrinksTheTabsAndShowsSearch() {
        val appBar: com.google.android.material.appbar.AppBarLayout = activity.findViewById(R.id.app_bar)!!
        val root = activity.window.decorView
        // Lays the tree out before and after collapsing, so the collapsed offsets are applied
        // before the checks.
        HomeRows.layOut(root)
        appBar.setExpanded(false, false)
        HomeRows.layOut(root)
        val tabs: TabLayout = activity.findViewById(R.id.tab_layout)!!
        assertEquals(photos.util.DisplayUtils.dpToPx(activity, 96), (tabs.layoutParams as android.view.ViewGroup.MarginLayoutParams).marginEnd)
        // The title's 19 sp, converted through scaledDensity, compared within 0.5 px.
        assertEquals(19 * activity.resources.displayMetrics.scaledDensity, activity.findViewById<android.widget.TextView>(R.id.select_big_title)!!.textSize, 0.5f)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_search)!!.visibility)
    }

    @Test
    fun theDelayedSyncDropsStoredRowsThatTheMediaProviderLacksAndBinRowsPastFifteenDays() {
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        val day = java.util.concurrent.TimeUnit.DAYS.toMillis(1)
        // Re-reads the first stored image and changes its mediaId. When binDaysAgo is given, it
        // also marks the row as in the bin and backdates modifiedTime by that many days.
        fun row(id: Int, binDaysAgo: Int?) = MediaRows.offMain { dao.getAllImages() }.first().apply {
            mediaId = id
            if (binDaysAgo != null) {
                inRecycleBin = true
                modifiedTime = System.currentTimeMillis() - binDaysAgo * day
            }
        }
        // 997 is outside the bin with an id the provider lacks, so it is dropped. 998 is in the
        // bin, 1 day old, and kept despite its unknown id. 999 is in the bin, 20 days old, which
        // is past 15, so it is dropped.
        MediaRows.offMain { dao.replaceImages(listOf(row(997, null), row(998, 1), row(999, 20))) }
        waitFor(500) { MediaRows.offMain { dao.getImage(997) == null && dao.getImage(999) == null } }
        assertEquals(998, MediaRows.offMain { dao.getImage(998)!!.mediaId })
    }
}
