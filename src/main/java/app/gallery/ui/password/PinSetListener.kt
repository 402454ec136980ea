package app.gallery.ui.password

/** Told when the private album's PIN has been set (or checked). */
interface PinSetListener {
    fun onPinSet()

    fun onPinSetNotNeeded() {}
}
