package app.ui.event

/** Posted when a gallery list enters (true) or leaves (false) select mode. */
class SelectModeChangeEvent(val isSelectMode: Boolean)
