package com.fenvaro.photos.gallery.common.ui.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of spacePx between the cells of a grid: each cell takes its share of the gaps of its
 * row, and every row but the first gets the gap above it. Full-span rows (headers) get none.
 */
class GridSpaceItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val cell = gridCell(view, parent) ?: return
        val (column, spanCount, row) = cell
        outRect.left = column * spacePx / spanCount
        outRect.right = spacePx - (column + 1) * spacePx / spanCount
        if (row > 0) outRect.top = spacePx
    }
}

/** Column, span count and row of a grid cell; null for full-span rows or views not laid out. */
internal fun gridCell(view: View, parent: RecyclerView): Triple<Int, Int, Int>? {
    val manager = parent.layoutManager as? GridLayoutManager ?: return null
    val position = parent.getChildAdapterPosition(view)
    if (position == RecyclerView.NO_POSITION) return null
    val spanCount = manager.spanCount
    val lookup = manager.spanSizeLookup
    if (lookup.getSpanSize(position) >= spanCount) return null
    return Triple(lookup.getSpanIndex(position, spanCount), spanCount, lookup.getSpanGroupIndex(position, spanCount))
}
