package com.fenvaro.photos.gallery.data.bean

import app.gallery.source.base.core.utils.date.DateUtils
import java.sql.Date

abstract class MediaObject : Comparable<MediaObject> {
    var id: Long = 0
    var dateAdded: Long = 0
    var dateModified: Long = 0

    /**
     * The text getters and date are recomputed from id on every read, so they always follow the
     * current id.
     */
    var fullText: String? = null
        private set
        get() {
            field = DateUtils.formatFull(id)
            return field
        }

    var timeText: String? = null
        private set
        get() {
            field = DateUtils.formatTime(id)
            return field
        }

    var dateText: String? = null
        private set
        get() {
            field = DateUtils.formatDate(id)
            return field
        }

    var date: Date? = null
        private set
        get() {
            field = Date(id)
            return field
        }

    /**
     * Equal fields are necessary but not sufficient: the final check is Any.equals, which means
     * identity. This stays consistent with the identity hashCode.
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

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Orders by the date derived from id. Since date is rebuilt on every read, it is never null
     * here.
     */
    override fun compareTo(other: MediaObject): Int {
        val date = date
        return date?.compareTo(other.date) ?: -1
    }

    companion object {
        protected val name: String = "MediaObject"
    }
}
