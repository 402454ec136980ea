package com.fenvaro.photos.gallery.common.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid layout of the media lists. ScaleRecyclerView turns vertical scrolling off while a pinch
 * is in progress.
 */
class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
