package app.ui.event

/** Posted when the detail screen opened from the list named fromFragment is closed. */
class DetailActivityFinishEvent(val fromFragment: String?)
