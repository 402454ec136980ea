package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.common.ui.media.gridCell

/**
 * Gaps of the album grids, from dimension resources: spacingRes between columns, paddingRes
 * below each row and marginRes at the left and right edges. Full-span rows get no gaps.
 */
class SpacingItemDecoration(context: Context, spacingRes: Int, paddingRes: Int, marginRes: Int) :
    RecyclerView.ItemDecoration() {
    private val spacing = context.resources.getDimensionPixelSize(spacingRes)
    private val padding = context.resources.getDimensionPixelSize(paddingRes)
    private val margin = context.resources.getDimensionPixelSize(marginRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val (column, spanCount, _) = gridCell(view, parent) ?: return
        // Each cell gets the same width: the edges and gaps are shared out over the columns.
        val share = (2 * margin + (spanCount - 1) * spacing) / spanCount
        val left = margin + column * (spacing - share)
        outRect.left = left
        outRect.right = share - left
        outRect.bottom = padding
    }
}
