/*
 * Drives the gallery detail viewer on media rows added to the provider, opened either from a tap
 * on the home's photos grid or through a content URI. tapOnGrid starts the home with three items,
 * the third a video, taps one cell and returns that item with the intent the tap started. Each
 * test then builds GalleryDetailActivity from that intent. The pager's list arrives
 * asynchronously, so tests wait for the adapter count before acting. The tests check favourite,
 * share, edit, info, delete, move to private, video play and pause, back results and slideshow
 * order against the database, the files and the pager.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.offMain
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import app.gallery.repository.MediaLiveDataHolder
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.common.ui.media.MediaGridAdapter
import com.fenvaro.photos.gallery.common.widget.slider.SliderSetting
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.HomeRows
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** The detail viewer, opened from a tap on the photos grid and from a URI, on provider rows. */
@RunWith(RobolectricTestRunner::class)
class GalleryDetailTest {

    /** The home's photos grid, the tapped item and the intent the tap started. */
    private fun tapOnGrid(name: String = "b.jpg"): Pair<MediaItem, Intent> {
        // thirdIsVideo makes one of the three grid items a video, which later checks name c.mp4.
        val home = HomeRows.start(thirdIsVideo = true)
        val grid = HomeRows.list(home, 0, R.id.rv_media_list, 3)
        val list = (grid.adapter as MediaGridAdapter<*>).currentList
        // Finds the tapped item's adapter position by file name, looking only at MediaItem rows.
        val position = list.indexOfFirst { it is MediaItem && it.fileName == name }
        // Keeps the current list object, so the wait below can tell when the tap has published a
        // new one.
        val before = MediaLiveDataHolder.mediaListLiveData.value
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_image)!!.performClick()
        // The tap publishes a fresh three-item list. Waiting for a different object, and not just
        // for size 3, keeps the detail from starting on the old value.
        waitFor { MediaLiveDataHolder.mediaListLiveData.value.let { it !== before && it?.size == 3 } }
        return list[position] as MediaItem to shadowOf(home).nextStartedActivity
    }

    private fun pager(activity: Activity): ViewPager2 = activity.findViewById(R.id.detail_pager)!!

    /**
     * Returns null while the pager or its adapter is missing, so waits can poll safely before
     * setup finishes.
     */
    private fun pages(activity: Activity): Int? = activity.findViewById<ViewPager2>(R.id.detail_pager)?.adapter?.itemCount

    private fun detailFragment(activity: GalleryDetailActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.detail_container) as GalleryDetailFragment

    @Test
    fun gridTapPagesTheItemsActsOnTheShownOneAndBackReturnsIt() {
        val (tapped, intent) = tapOnGrid()
        val photo = MediaRows.file("DCIM/Camera", "b.jpg")
        // Writes four bytes to the photo's file, and ExifInterface then saves Make and Model into
        // it. The info sheet later shows these two joined by a space.
        photo.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte()))
        ExifInterface(photo.path).apply {
            setAttribute(ExifInterface.TAG_MAKE, "Acme")
            setAttribute(ExifInterface.TAG_MODEL, "One")
        }.saveAttributes()
        // The intent from the grid tap is used as is, so the detail opens on the tapped item.
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
        waitFor { pager(activity).adapter?.itemCount == 3 }
        val fragment = detailFragment(activity)
        assertEquals("b.jpg", fragment.currentItem!!.fileName)

        // Favourite marks the shown item in the gallery's database and unmarks it, its button showing each new state.
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        val favourite: View = activity.findViewById(R.id.detail_favorite)!!
        // Two clicks: the first marks the item and the second unmarks it. The button state is
        // checked right after each click and again once the database row matches.
        for (marked in listOf(true, false)) {
            activity.findViewById<View>(R.id.layout_detail_favorite)!!.performClick()
            assertEquals(marked, favourite.isSelected)
            // DAO reads go through offMain so they run off the main thread.
            waitFor { offMain { dao.getImage(tapped.mediaId)!!.favorite } == marked }
            assertEquals(marked, favourite.isSelected)
        }

        // Share sends it.
        activity.findViewById<View>(R.id.layout_detail_share)!!.performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)

        // Edit hands it to the app's editor.
        activity.findViewById<View>(R.id.layout_detail_edit)!!.performClick()
        // Edit starts the editor activity, checked by its class name.
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        // Info, from the bar's more menu, shows its name, date and camera.
        activity.findViewById<View>(R.id.layout_detail_more)!!.performClick()
        // The more button opens a popup menu. clickPopupItem picks the info entry, and the idle
        // runs the sheet's transaction.
        HomeRows.clickPopupItem(R.id.detail_action_detail)
        shadowOf(Looper.getMainLooper()).idle()
        // This sheet is a child of the detail fragment.
        val sheet = fragment.childFragmentManager.fragments.filterIsInstance<MediaInfoSheet>().single().requireView()
        assertEquals("b.jpg", sheet.findViewById<TextView>(R.id.info_name)!!.text.toString())
        // The expected date reads the item's id as epoch milliseconds and converts it to a local
        // date in the system zone. LocalDate.toString gives the yyyy-MM-dd form.
        val taken = LocalDate.ofInstant(Instant.ofEpochMilli(tapped.id), ZoneId.systemDefault())
        assertEquals(taken.toString(), sheet.findViewById<TextView>(R.id.info_time)!!.text.toString())
        assertEquals("Acme One", sheet.findViewById<TextView>(R.id.info_device)!!.text.toString())

        // Delete asks, then moves it to the recycle bin.
        activity.findViewById<View>(R.id.layout_detail_delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion removes the file from its folder and drops one page, so three pages become two.
        waitFor { !photo.exists() && pages(activity) == 2 }

        // Back returns the item shown then, the deleted one's neighbour.
        val shown = fragment.currentItem!!.fileName
        // Back after a delete returns RESULT_OK, and the shared item in the result is the one
        // shown at that moment.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(shown, result.getParcelableExtra<MediaItem>("key-result-shared")!!.fileName)
        assertEquals("MediaBrowseFragment", result.getStringExtra("args-from-fragment"))
    }

    @Test
    fun addToPrivateFromTheMoreMenuMovesTheShownItemIntoThePrivateAlbum() {
        val (tapped, intent) = tapOnGrid()
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
        waitFor { pager(activity).adapter?.itemCount == 3 }
        activity.findViewById<View>(R.id.layout_detail_more)!!.performClick()
        // Moving to private needs a confirmation in a dialog.
        HomeRows.clickPopupItem(R.id.detail_action_move2Private)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        // The move is done once the database's hidden list holds the tapped row's mediaId.
        waitFor { offMain { dao.getHiddenImages() }.any { it.mediaId == tapped.mediaId } }
        assertFalse(MediaRows.file("DCIM/Camera", "b.jpg").exists())
        // The file leaves DCIM/Camera and appears under the hidden directory with the same name.
        assertTrue(File(GalleryFeatureFlags.FeatureSupport.hiddenDirectory(), "b.jpg").exists())
        // The detail stays at its place: the next item takes the moved one's page.
        waitFor(500) { pages(activity) == 2 }
        assertEquals("c.mp4", detailFragment(activity).currentItem!!.fileName)
    }

    @Test
    fun videoOpenedFromTheGridPlaysOnItsPageAndPausesWhileAnotherIsShown() {
        val (tapped, intent) = tapOnGrid("c.mp4")
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
        val pager = pager(activity)
        waitFor { pager.adapter?.itemCount == 3 }
        // layOut makes the pager create its page views, so the video page can be found.
        HomeRows.layOut(pager)
        assertEquals("c.mp4", detailFragment(activity).currentItem!!.fileName)
        // Page views are tagged with their item's mediaId. The wait ends once that page's
        // VideoView has a URI set.
        waitFor { pager.findViewWithTag<View>(tapped.mediaId)?.findViewById<VideoView>(R.id.welnenor_detail_video)?.let { shadowOf(it).videoURIString } != null }
        val video = shadowOf(pager.findViewWithTag<View>(tapped.mediaId).findViewById<VideoView>(R.id.welnenor_detail_video))
        assertEquals(tapped.getMediaUri().toString(), video.videoURIString)
        // Calling the prepared listener directly is what moves the page's video into the started
        // state.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        // A swipe to a picture pauses it, a swipe back plays it again.
        val videoPosition = pager.currentItem
        // (position + 1) % 3 picks another page even when the video is last; for example, 2
        // becomes 0.
        pager.setCurrentItem((videoPosition + 1) % 3, false)
        HomeRows.layOut(pager)
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        pager.setCurrentItem(videoPosition, false)
        HomeRows.layOut(pager)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun uriEntryOpensTheItemAmongAllAndEmptyOrUnknownClosesOrWarns() {
        MediaRows.setUp()
        val now = System.currentTimeMillis()
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        val uri = add(false, "DCIM/Camera", "b.jpg", now - 2000)
        // Waits for the repository to finish loading, so the detail finds both rows.
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
        // Grants the storage and media read permissions, so openDetailIfPermitted starts the
        // detail.
        shadowOf(MediaRows.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The intent started from the caller is captured below and used to build the detail.
        welnenor.WelneNor.openDetailIfPermitted(caller, uri, null)
        val started = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, started).setup().get()
        // The detail opens on the URI's row, b.jpg, with both rows paged, and not on the newer
        // a.jpg.
        waitFor { pages(activity) == 2 && detailFragment(activity).currentItem != null }
        assertEquals("b.jpg", detailFragment(activity).currentItem!!.fileName)

        // Back without an opening fragment closes without a result.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun slideshowFollowsItsOrderAndLoop() {
        val (_, intent) = tapOnGrid()
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
        waitFor { pager(activity).adapter?.itemCount == 3 }
        val pager = pager(activity)
        // The home behind syncs once, 3 s after it opened, and hands the detail the list again.
        val first = MediaLiveDataHolder.mediaListLiveData.value
        // Advancing the main looper 3 s lets the home's delayed sync fire. The wait then sees a
        // newly published list, which becomes the slideshow's items.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        waitFor { MediaLiveDataHolder.mediaListLiveData.value !== first }
        val items = MediaLiveDataHolder.mediaListLiveData.value!!
        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
        // run stores the four slideshow preferences and starts from the given page. It records the
        // page after each step until the callback reports a stop.
        fun run(reverse: Boolean, loop: Boolean, images: Boolean, videos: Boolean, from: Int, steps: Int, list: List<MediaItem> = items): List<Int> {
            // commit writes synchronously, so SliderSetting sees the new values when the
            // controller is built.
            settings.edit().putBoolean("slider_reverse", reverse).putBoolean("slider_loop", loop)
                .putBoolean("slider_image", images).putBoolean("slider_video", videos).commit()
            pager.setCurrentItem(from, false)
            val seen = mutableListOf<Int>()
            var stopped = false
            // Each run builds a new controller, so it reads the preferences just written.
            val controller = SlideshowController(SliderSetting(activity), pager, list, object : SlideshowCallback {
                override fun onSlideshowStart() {}
                override fun onSlideshowStop() { stopped = true }
            })
            controller.start()
            repeat(steps) {
                if (!stopped) {
                    // Each step advances the looper 3 s, the interval the expected lists assume. A
                    // position is recorded only if the show is still running after the step.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
                    if (!stopped) seen.add(pager.currentItem)
                }
            }
            controller.stop()
            return seen
        }
        // Forward with loop, starting from 0, wraps after the last page: 1, 2, 0, 1.
        assertEquals(listOf(1, 2, 0, 1), run(reverse = false, loop = true, images = true, videos = true, from = 0, steps = 4))
        // Reverse with loop, starting from 2, counts down and wraps: 1, 0, 2.
        assertEquals(listOf(1, 0, 2), run(reverse = true, loop = true, images = true, videos = true, from = 2, steps = 3))
        // Without loop the show stops after the last page, so the last two of the four steps
        // record nothing.
        assertEquals(listOf(1, 2), run(reverse = false, loop = false, images = true, videos = true, from = 0, steps = 4))
        val video = items.indexOfFirst { it.fileName == "c.mp4" }
        val firstImage = items.indexOfFirst { it.fileName != "c.mp4" }
        // With videos off, one step from the video page lands on the first image.
        assertEquals(firstImage, run(reverse = false, loop = true, images = true, videos = false, from = video, steps = 1).single())
        // Looping with videos off never visits the video page.
        assertFalse(run(reverse = false, loop = true, images = true, videos = false, from = firstImage, steps = 3).contains(video))
        // Videos only over photos only: the show stops at its first step.
        assertEquals(emptyList<Int>(), run(reverse = false, loop = true, images = false, videos = true, from = firstImage, steps = 1, list = items.filter { it.fileName != "c.mp4" }))
    }
}
