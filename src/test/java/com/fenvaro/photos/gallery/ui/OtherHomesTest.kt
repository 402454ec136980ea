/*
 * Robolectric tests of three alternative home screens: the simple mode activity, the album
 * activity and the library home started with a simple-main action. Each is driven through its
 * toolbar menu, long presses on grid rows and its selection bar. setUp gives every test the same
 * start: a reset media fixture holding one camera photo, a repository that has finished loading,
 * and a last page of 0 in the page store. Tests wait on asynchronous loads with waitFor, and idle
 * the main looper before checking which fragment fills a container, so queued main-thread work has
 * run. The page the first test's album switch writes is the value the last test seeds before
 * launch.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.common.ui.media.MediaGridAdapter
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity
import com.fenvaro.photos.gallery.ui.photos.MediaBrowseFragment
import com.fenvaro.photos.gallery.ui.simple.SimpleModeActivity
import filter.camera.snap.photo.video.panorama.R
import java.io.File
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
class OtherHomesTest {

    @Before
    fun setUp() {
        MediaRows.setUp()
        // The file made here is the one the delete test later waits to vanish.
        add(false, "DCIM/Camera", "a.jpg", System.currentTimeMillis())
        // Blocks until the repository stops loading, so each activity below opens on a finished
        // scan rather than a partial list.
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
        // The store outlives a test.
        PinAccountStore.getInstance(MediaRows.app).setLastPage(0)
    }

    @Test
    fun simpleModeSwitchesBetweenPhotosAndAlbumsAndKeepsTheMode() {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // already in simple_container when checked.
        val activity = Robolectric.buildActivity(SimpleModeActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.simple_container) is MediaBrowseFragment)
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)!!
        // Firing the menu item by id bypasses the toolbar view; after the idle, the album list
        // replaces the photos browser and the stored last page becomes 1.
        toolbar.menu.performIdentifierAction(R.id.welnenor_action_album, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.simple_container) is AlbumListFragment)
        assertEquals(1, PinAccountStore.getInstance(activity).getLastPage())
    }

    @Test
    fun simpleModeDeletesForEverWithTheTrashBoxUnticked() {
        val activity = Robolectric.buildActivity(SimpleModeActivity::class.java).setup().get()
        val grid: RecyclerView = activity.findViewById(R.id.rv_media_list)!!
        // More than two rows are awaited because the list holds rows besides the single photo;
        // indexOfFirst then picks the position of the photo cell itself.
        waitFor { (grid.adapter?.itemCount ?: 0) > 2 }
        // View holders exist only for laid-out positions; without this pass
        // findViewHolderForAdapterPosition returns null and the !! throws.
        HomeRows.layOut(grid)
        val adapter = grid.adapter as MediaGridAdapter<*>
        val cell = adapter.currentList.indexOfFirst { it is MediaItem }
        // A long press on the thumbnail starts selection with that photo, which is what shows the
        // bottom delete action.
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.findViewById<View>(R.id.iv_image)!!.performLongClick()
        activity.findViewById<View>(R.id.welnenor_selected_bottom_delete)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Unticked, the dialog should delete the file outright: the wait ends once the file is
        // gone, and the restore directory must then hold nothing.
        dialog.findViewById<CheckBox>(R.id.cb_move_to_trash)!!.isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !MediaRows.file("DCIM/Camera", "a.jpg").exists() }
        val bin = File(GalleryFeatureFlags.FeatureSupport.restoreDirectory())
        // isNullOrEmpty also accepts a restore directory that was never created, since File.list()
        // returns null for a missing path.
        assertTrue(bin.list().isNullOrEmpty())
    }

    @Test
    fun albumHomeSelectsAlbumsInItsBarAndSearches() {
        val activity = Robolectric.buildActivity(WelneNorAlbumActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.welnenor_album_container) is AlbumListFragment)
        val albums: RecyclerView = activity.findViewById(R.id.album_list)!!
        // More than one row means the album list has loaded past its first entry.
        waitFor { (albums.adapter?.itemCount ?: 0) > 1 }
        HomeRows.layOut(albums)

        // The Camera row is found by its title text rather than a fixed position, so the order of
        // album rows does not matter.
        albums.findViewHolderForAdapterPosition(HomeRows.position(albums, R.id.welnenor_album_item_title, "Camera"))!!.itemView.performLongClick()
        val selectLayout: View = activity.findViewById(R.id.select_layout)!!
        assertEquals(View.VISIBLE, selectLayout.visibility)
        // Selection swaps the album toolbar out for the select layout; checking both sides catches
        // a screen that shows both bars at once.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cagllery_album_toolbar)!!.visibility)
        activity.findViewById<View>(R.id.select_all)!!.performClick()
        assertTrue(activity.findViewById<View>(R.id.select_all)!!.isSelected)
        // Back inside the select layout leaves selection and hides the layout again.
        activity.findViewById<View>(R.id.select_back)!!.performClick()
        assertEquals(View.GONE, selectLayout.visibility)

        activity.findViewById<Toolbar>(R.id.cagllery_album_toolbar)!!.menu.performIdentifierAction(R.id.welnenor_action_search, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.welnenor_search_container) is SearchFragment)
    }

    @Test
    fun simpleMainReopensTheLastPageAndTheBarSelectsThere() {
        // Seeded before launch so the pager must restore page 1 instead of the 0 set in setUp.
        PinAccountStore.getInstance(MediaRows.app).setLastPage(1)
        // The action string is what makes LibHomeActivity open as the simple main screen.
        val intent = Intent(MediaRows.app, LibHomeActivity::class.java).setAction("welnenor.intent.action.SimpleMain")
        val activity = Robolectric.buildActivity(LibHomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager: ViewPager2 = activity.findViewById(R.id.pager)!!
        assertEquals(1, pager.currentItem)

        // The album list lives in a pager page that may not exist yet, so the lookup itself sits
        // inside waitFor with safe calls.
        waitFor { (pager.findViewById<RecyclerView>(R.id.album_list)?.adapter?.itemCount ?: 0) > 1 }
        val albums: RecyclerView = pager.findViewById(R.id.album_list)!!
        HomeRows.layOut(albums)
        albums.findViewHolderForAdapterPosition(HomeRows.position(albums, R.id.welnenor_album_item_title, "Camera"))!!.itemView.performLongClick()
        val bar: View = activity.findViewById(R.id.select_bar)!!
        assertEquals(View.VISIBLE, bar.visibility)
        // The first back press only leaves selection and hides the bar; the second, with nothing
        // selected, finishes the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, bar.visibility)
        activity.onBackPressed()
        assertEquals(true, activity.isFinishing)
    }
}
