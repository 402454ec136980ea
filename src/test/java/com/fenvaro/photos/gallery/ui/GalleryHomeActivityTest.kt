package com.fenvaro.photos.gallery.ui

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import com.fenvaro.photos.gallery.common.ui.media.MediaGridAdapter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.tabs.TabLayout
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryHomeActivityTest {

    @Before
    fun setUp() {
        MediaRows.setUp()
        val now = System.currentTimeMillis()
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        add(false, "DCIM/Camera", "b.jpg", now - 2000)
        add(true, "Pictures/Trip", "c.mp4", now - 3000)
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
    }

    @Test
    fun homeShowsThreeTabsAndThePhotosOfTheProvider() {
        val activity = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        val tabs: TabLayout = activity.findViewById(R.id.tab_layout)!!
        assertEquals(3, tabs.tabCount)
        val pager: ViewPager2 = activity.findViewById(R.id.pager)!!
        waitFor { (pager.findViewById<RecyclerView>(R.id.rv_media_list)?.adapter?.itemCount ?: 0) > 1 }
        val grid: RecyclerView = pager.findViewById(R.id.rv_media_list)!!
        val adapter = grid.adapter as MediaGridAdapter<*>
        val media = adapter.currentList.filterIsInstance<MediaItem>()
        assertEquals(3, media.size)
    }
}
