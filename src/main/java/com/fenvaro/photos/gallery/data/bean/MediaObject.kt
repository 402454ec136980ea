/*
 * Base class for media entries that persists three Room columns and derives the date texts and a
 * Date from id on every read. Ordering follows that Date, while equality and hashing stay tied to
 * object identity.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Ignore
import app.gallery.source.util.DateUtils
import java.sql.Date

abstract class MediaObject : Comparable<MediaObject> {
    /**
     * id is stored in the datetaken column, and every derived property below reads from it.
     */
    @ColumnInfo(name = "datetaken")
    var id: Long = 0
    @ColumnInfo(name = "date_added")
    var dateAdded: Long = 0
    @ColumnInfo(name = "date_modified")
    var dateModified: Long = 0

    @Ignore
    var fullText: String? = null
        private set
        get() {
            // Recomputed from id on each read with a private setter, so the cached field never
            // goes stale after id changes.
            field = DateUtils.formatFull(id)
            return field
        }

    @Ignore
    var timeText: String? = null
        private set
        get() {
            field = DateUtils.formatTime(id)
            return field
        }

    @Ignore
    var dateText: String? = null
        private set
        get() {
            field = DateUtils.formatDate(id)
            return field
        }

    @Ignore
    var date: Date? = null
        private set
        get() {
            field = Date(id)
            return field
        }

    /**
     * The id, dateAdded and dateModified match is followed by Any.equals, so true also needs the
     * very same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MediaObject) {
            return false
        }
        val other2: MediaObject = other
        return if (id == other2.id && dateAdded == other2.dateAdded && dateModified == other2.dateModified) {
            super.equals(other)
        } else {
            false
        }
    }

    /**
     * Identity hash, consistent with equals only matching the same instance.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Sorts by the Date built from id, so smaller date-taken values come first.
     */
    override fun compareTo(other: MediaObject): Int {
        val date = date
        return date?.compareTo(other.date) ?: -1
    }

    companion object {
        protected val name: String = "MediaObject"

        fun logTag(): String = name
    }
}
