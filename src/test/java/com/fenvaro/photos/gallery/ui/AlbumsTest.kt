/*
 * Covers the albums tab of the gallery home: opening a folder and creating an album through the
 * name dialog and media picker. It also checks the free-storage guard, the recycle bin's restore
 * and permanent delete, renaming, and the screen behind the entry of type 5. setUp starts the home
 * with HomeRows' three rows plus six extra folders, then takes the album list on pager page 1 once
 * it holds more than two rows. Most tests click, confirm the latest AlertDialog and then poll the
 * file system with waitFor, because the file changes are not in place right after the click.
 */
package com.fenvaro.photos.gallery.ui

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.gallery.MediaRows
import app.gallery.MediaRows.waitFor
import app.gallery.picker.viewmodel.HomeViewModel
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorPickerActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.ui.album.AlbumFragment
import com.fenvaro.photos.gallery.ui.album.AlbumFragment2
import com.fenvaro.photos.gallery.ui.album.RecycleBinFragment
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
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class AlbumsTest {

    private lateinit var activity: GalleryHomeActivity
    private lateinit var albums: RecyclerView

    @Before
    fun setUp() {
        // Six extra folders, Folder1 to Folder6, each holding one older picture.
        activity = HomeRows.start(thirdIsVideo = false, furtherFolders = 6)
        albums = HomeRows.list(activity, 1, R.id.album_list, 2)
    }

    private fun viewModel() = ViewModelProvider(activity)[HomeViewModel::class.java]

    /**
     * Finds albums by title so the tests do not depend on sort order. A missing title gives -1,
     * and the !! on the view holder then fails.
     */
    private fun position(title: String): Int =
        viewModel().homeAlbums.value!!.indexOfFirst { it.title == title }

    @Test
    fun albumsTabListsTheFoldersAndOpensOne() {
        val list: List<AlbumItem> = viewModel().homeAlbums.value!!
        // Camera holds a.jpg and b.jpg, so its total is 2.
        assertEquals(2, list.first { it.title == "Camera" }.totalCount)
        albums.findViewHolderForAdapterPosition(position("Camera"))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(opened is AlbumFragment)
    }

    @Test
    fun createAlbumAsksANameThenPicksItsMedia() {
        // Registers block counts of 100000 total, free and available for the data directory, so
        // the create action's storage check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        albums.findViewById<View>(R.id.welnenor_action_create_album)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.welnenor_edit_text)!!.setText("Holiday")
        dialog.findViewById<View>(R.id.welnenor_input_name_confirm)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WelneNorPickerActivity::class.java.name, started.component!!.className)
        // The picker is started in media-pick mode and carries the new album's name under
        // "key-new-album-name".
        assertEquals("welnenor.intent.action.MEDIA-PICK", started.action)
        assertEquals("Holiday", started.getStringExtra("key-new-album-name"))

        val picker = Robolectric.buildActivity(WelneNorPickerActivity::class.java, started).setup().get()
        val media: RecyclerView = picker.findViewById(R.id.picker_list)!!
        // Nine items: a, b and c plus the six folder pictures.
        waitFor { media.adapter?.itemCount == 9 }
        HomeRows.layOut(media)
        media.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        media.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        picker.findViewById<View>(R.id.picker_done)!!.performClick()
        waitFor { MediaRows.file("Pictures/Holiday", "a.jpg").exists() && MediaRows.file("Pictures/Holiday", "c.jpg").exists() }
        assertTrue(picker.isFinishing)
    }

    @Test
    fun createAlbumNeedsFreeStorage() {
        // No free or available blocks: the create action must neither start the picker nor leave a
        // dialog showing.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0)
        albums.findViewById<View>(R.id.welnenor_action_create_album)!!.performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
    }

    /** Trip's picture deleted to the recycle bin, then the bin opened from the albums' footer, the picture selected. */
    private fun binWithTripsPictureSelected(): View {
        // A long press selects the Trip album. Delete is found in the selection bar in the list's
        // parent and confirmed, then the test waits until c.jpg has left Pictures/Trip.
        albums.findViewHolderForAdapterPosition(position("Trip"))!!.itemView.performLongClick()
        (albums.parent as View).findViewById<View>(R.id.selected_controller_view)!!
            .findViewById<View>(R.id.welnenor_selected_bottom_delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !MediaRows.file("Pictures/Trip", "c.jpg").exists() }

        // Lays the list out again after its content changed, so that the recycle-bin footer
        // cl_deleted is in the tree.
        HomeRows.layOut(albums)
        albums.findViewById<View>(R.id.cl_deleted)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(opened is RecycleBinFragment)
        val bin = opened!!.requireView()
        val grid: RecyclerView = bin.findViewById(R.id.rv_media_list)!!
        // The bin holds exactly one item, Trip's c.jpg.
        waitFor { (grid.adapter?.itemCount ?: 0) == 1 }
        HomeRows.layOut(grid)
        // The long press goes to the cell's image view, not the row view, to start selection
        // inside the bin.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_image)!!.performLongClick()
        return bin
    }

    @Test
    fun recycleBinListsTrashedItemsAndRestoresThem() {
        // Recover, then confirm; done once c.jpg is back in Pictures/Trip.
        binWithTripsPictureSelected().findViewById<View>(R.id.layout_welnenor_recycleBin_recover)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { MediaRows.file("Pictures/Trip", "c.jpg").exists() }
    }

    @Test
    fun recycleBinDeletesForEver() {
        binWithTripsPictureSelected().findViewById<View>(R.id.layout_welnenor_recycleBin_delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The bin folder on disk. list() returns null if the folder is missing, and the !! then
        // throws.
        val bin = java.io.File(app.gallery.source.util.GalleryFeatureFlags.FeatureSupport.restoreDirectory())
        waitFor { bin.list()!!.isEmpty() }
        // After a permanent delete, the picture is gone from both the bin and its album.
        assertTrue(!MediaRows.file("Pictures/Trip", "c.jpg").exists())
    }

    @Test
    fun renameGivesTheSelectedAlbumItsNewName() {
        // A long press selects Trip, then rename is used from the selection bar. The test is done
        // once c.jpg sits under Pictures/Journey and no longer under Pictures/Trip.
        albums.findViewHolderForAdapterPosition(position("Trip"))!!.itemView.performLongClick()
        (albums.parent as View).findViewById<View>(R.id.selected_controller_view)!!
            .findViewById<View>(R.id.welnenor_selected_bottom_rename)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.welnenor_dialog_rename_edit)!!.setText("Journey")
        dialog.findViewById<View>(R.id.welnenor_input_name_confirm)!!.performClick()
        waitFor { MediaRows.file("Pictures/Journey", "c.jpg").exists() && !MediaRows.file("Pictures/Trip", "c.jpg").exists() }
    }

    @Test
    fun otherAlbumsOpenTheFoldersPastTheFirstFive() {
        // The entry of type 5 opens AlbumFragment2, whose list length must match otherAlbums.
        val others = viewModel().homeAlbums.value!!.indexOfFirst { it.type == 5 }
        albums.findViewHolderForAdapterPosition(others)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        assertTrue(opened is AlbumFragment2)
        val list: RecyclerView = opened.requireView().findViewById(R.id.album_list)!!
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(viewModel().otherAlbums.value!!.size, list.adapter!!.itemCount)
    }

    @Test
    fun backInOtherAlbumsClearsTheSelectionAfterAnAlbumWasClosed() {
        // Opens the type-5 entry and then its first album. Back returns to the same AlbumFragment2
        // instance, checked by identity.
        albums.findViewHolderForAdapterPosition(viewModel().homeAlbums.value!!.indexOfFirst { it.type == 5 })!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val others = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AlbumFragment2
        val list: RecyclerView = others.requireView().findViewById(R.id.album_list)!!
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        HomeRows.layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) === others)

        HomeRows.layOut(list)
        // A long press then enters selection. The second back only clears it: the fragment stays
        // and select_layout is GONE.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) === others)
        assertEquals(View.GONE, others.requireView().findViewById<View>(R.id.select_layout)!!.visibility)
    }
}
