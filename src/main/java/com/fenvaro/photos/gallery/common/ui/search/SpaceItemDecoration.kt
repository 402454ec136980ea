package com.fenvaro.photos.gallery.common.ui.search

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import photos.util.DisplayUtils

/**
 * Every item gets a 13dp right gap; only the view at adapter position 0 also gets a 26dp left
 * inset.
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = DisplayUtils.dpToPx(view.context, 26)
        }
        outRect.right = DisplayUtils.dpToPx(view.context, 13)
    }
}
