package app.ui.event

/** The item the detail screen ended on, for the list (fromFragment) that opened it to scroll to. */
class MediaResultEvent<T>(val item: T, val fromFragment: String?)
