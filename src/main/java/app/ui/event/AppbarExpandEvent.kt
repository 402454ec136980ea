package app.ui.event

/** Asks the gallery home to collapse its app bar. */
class AppbarExpandEvent
