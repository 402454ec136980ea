package com.fenvaro.photos.gallery.common.widget.dragselect

/** What DragSelectTouchListener asks of the list it selects in. */
interface DragSelectCallback {
    fun isSelectable(position: Int): Boolean

    fun onSelectChange(position: Int, checkState: Boolean)

    fun isSelected(position: Int): Boolean
}
