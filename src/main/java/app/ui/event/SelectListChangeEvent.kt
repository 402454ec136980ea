package app.ui.event

/** Selects (state 0) or unselects (any other state) the given item in the list that holds it. */
class SelectListChangeEvent(val item: Any?, val state: Int)
