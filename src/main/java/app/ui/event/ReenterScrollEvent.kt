package app.ui.event

/** Posted when a list has scrolled to the item the detail screen returned. */
class ReenterScrollEvent
