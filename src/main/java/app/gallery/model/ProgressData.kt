package app.gallery.model

/**
 * Progress of a file operation on max items: starting, items done, finished.
 */
class ProgressData(val max: Int) {

    var isStarting = false
        private set

    var isFinished = false
        private set

    private var done = 0

    val progress: Int
        get() = done

    fun setRunning(running: Boolean) {
        isStarting = running
    }

    fun setCompleted(completed: Boolean) {
        isFinished = completed
    }

    fun setProgress(processed: Int) {
        done = processed
    }
}
