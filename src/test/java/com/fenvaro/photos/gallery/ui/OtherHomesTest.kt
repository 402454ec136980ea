package com.fenvaro.photos.gallery.ui

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import app.gallery.source.PinAccountStore
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.photos.MediaBrowseFragment
import com.fenvaro.photos.gallery.ui.simple.SimpleModeActivity
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherHomesTest {

    @Before
    fun setUp() {
        MediaRows.setUp()
        add(false, "DCIM/Camera", "a.jpg", System.currentTimeMillis())
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
    }

    @Test
    fun simpleModeSwitchesBetweenPhotosAndAlbumsAndKeepsTheMode() {
        val activity = Robolectric.buildActivity(SimpleModeActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.simple_container) is MediaBrowseFragment)
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)!!
        shadowOf(activity).clickMenuItem(R.id.welnenor_action_album)
        toolbar.menu.performIdentifierAction(R.id.welnenor_action_album, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.simple_container) is AlbumListFragment)
        assertEquals(1, PinAccountStore.getInstance(activity).getLastPage())
    }

    @Test
    fun albumHomeHostsTheAlbumList() {
        val activity = Robolectric.buildActivity(WelneNorAlbumActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.welnenor_album_container) is AlbumListFragment)
    }
}
