package com.fenvaro.photos.gallery.ui

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import filter.camera.snap.photo.video.panorama.R
import org.robolectric.Robolectric

/**
 * The gallery home on three provider rows: a.jpg and b.jpg in DCIM/Camera, and c (a video or not) in Pictures/Trip;
 * then one older picture in each of the further folders Pictures/Folder1, 2 ...
 */
object HomeRows {
    fun start(thirdIsVideo: Boolean, furtherFolders: Int = 0): GalleryHomeActivity {
        MediaRows.setUp()
        val now = System.currentTimeMillis()
        add(false, "DCIM/Camera", "a.jpg", now - 1000)
        add(false, "DCIM/Camera", "b.jpg", now - 2000)
        add(thirdIsVideo, "Pictures/Trip", if (thirdIsVideo) "c.mp4" else "c.jpg", now - 3000)
        for (i in 1..furtherFolders) add(false, "Pictures/Folder$i", "f$i.jpg", now - 10_000L * i)
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
        return Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
    }

    /** Ten photos taken in the last minutes in DCIM/Camera (p0.jpg newest) and the given rows, scanned (a memory needs ten recent items). */
    fun tenRecentPhotos(moreRows: () -> Unit = {}) {
        MediaRows.setUp()
        val now = System.currentTimeMillis()
        (0 until 10).forEach { add(false, "DCIM/Camera", "p$it.jpg", now - it * 60_000L) }
        moreRows()
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }
    }

    /** The list of the given id on the pager's page, once it has more than minItems rows, laid out. */
    fun list(activity: GalleryHomeActivity, page: Int, id: Int, minItems: Int): RecyclerView {
        val pager: ViewPager2 = activity.findViewById(R.id.pager)!!
        pager.setCurrentItem(page, false)
        waitFor { (pager.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > minItems }
        return pager.findViewById<RecyclerView>(id)!!.also { layOut(it) }
    }

    /** Clicks the item of the popup menu shown last (its list in the newest window). */
    fun clickPopupItem(id: Int) {
        val list = WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { find(it, ListView::class.java) }
        val adapter = list.adapter
        list.performItemClick(null, (0 until adapter.count).first { (adapter.getItem(it) as MenuItem).itemId == id }, 0)
    }

    /** The first view of the type in the tree, depth first. */
    fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The position of the row whose view of the id shows the text. */
    fun position(list: RecyclerView, id: Int, text: String): Int = (0 until list.adapter!!.itemCount).first {
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() == text
    }

    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }
}
