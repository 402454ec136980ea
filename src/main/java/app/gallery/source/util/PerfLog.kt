/*
 * Writes to Logcat at debug level; log and Logger.log both go through d, so a change to d reaches
 * every caller.
 */
package app.gallery.source.util

import android.util.Log

/**
 * Debug log of the gallery's loading steps.
 */
object PerfLog {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String) {
        d(tag, message)
    }

    object Logger {
        fun log(tag: String, message: String) {
            d(tag, message)
        }
    }
}
