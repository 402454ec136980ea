package app.ui.event

/** Posted when the selection of a gallery list changes: selected items of the selectable total. */
class SelectSizeChangeEvent(val selectedCount: Int, val totalCount: Int)
