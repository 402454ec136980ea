/*
 * Base for items that group media under a cover MediaItem. It holds the cover alongside the id and
 * date fields from MediaObject and sends them through a Parcel.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

abstract class GroupItem : MediaObject, Parcelable, Cloneable {

    var cover: MediaItem? = null

    constructor(){}

    fun setCoverItem(mediaItem: MediaItem?) {
        cover = mediaItem
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each timestamp is preceded by a presence flag that the Parcel constructor reads back
        parcel.writeInt(1)
        parcel.writeLong(id)
        parcel.writeInt(1)
        parcel.writeLong(dateAdded)
        // dateModified has no flag of its own, so the reader takes it unconditionally right after
        // dateAdded.
        parcel.writeLong(dateModified)

        // Subclasses append their own fields after this block, so what is written here must match
        // exactly what the Parcel constructor consumes.
        if (cover != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(cover, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    constructor(parcel: Parcel) : this() {
        if (parcel.readInt() > 0) {
            id = parcel.readLong()
        }
        if (parcel.readInt() > 0) {
            dateAdded = parcel.readLong()
        }
        dateModified = parcel.readLong()

        if (parcel.readInt() > 0) {
            cover =
                parcel.readParcelable<MediaItem>(MediaItem::class.java.classLoader)
        }
    }

    constructor(cover: MediaItem):this() {
        this.cover = cover
    }

    constructor(other: GroupItem) : this() {
        id = other.id
        dateAdded = other.dateAdded
        dateModified = other.dateModified
        // The cover reference is shared with the source, not copied.
        this.cover = other.cover
    }

    override fun describeContents(): Int {
        return 0
    }

}
