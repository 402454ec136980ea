package app.ui.event

/** Posted when the detail screen opened from outside the gallery's lists is closed. */
class CloseEvent(val closed: Boolean)
