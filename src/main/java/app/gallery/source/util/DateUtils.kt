package app.gallery.source.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dates of the gallery: the texts shown for a date taken, the year of a date, and the cut-off
 * times of the 15-day recycle bin.
 */
object DateUtils {

    val instance: DateUtils
        get() = this

    private fun text(pattern: String, time: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    fun formatFull(time: Long): String = text("yyyy-MM-dd HH:mm", time)

    /** The month of the time, e.g. "2025-03". */
    fun formatTime(time: Long): String = text("yyyy-MM", time)

    fun formatDate(time: Long): String = text("yyyy-MM-dd", time)

    /** The year of the time, e.g. "2025". */
    fun format(time: Long): String? = text("yyyy", time)

    fun timeBefore(days: Int): Long = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())

    fun daysAgo(days: Int): Long = timeBefore(days)

    /** Taken within the last 30 days. */
    fun isRecent(time: Long): Boolean = time >= timeBefore(30)

    /** Whole calendar days from the second time to the first (negative when the first is older). */
    fun dayGap(first: Long, second: Long): Int {
        fun day(time: Long) = Calendar.getInstance().apply {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return Math.round((day(first) - day(second)) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }
    /** A video length in ms as m:ss, or h:mm:ss from an hour up. */
    fun formatDuration(duration: Long): String {
        val seconds = duration / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** Whole days in a span of ms. */
    fun toDays(span: Long): Int = TimeUnit.MILLISECONDS.toDays(span).toInt()
}
