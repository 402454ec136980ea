package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Neither the copy constructor nor the parcel constructor sets dayItemCount, so copies and unparceled
 * items start with 0.
 */
class TimeLineGroupItem : GroupItem {
    var dayItemCount = 0

    constructor() : super()

    constructor(other: TimeLineGroupItem) : super(other)

    override fun clone(): Any {
        return TimeLineGroupItem(this)
    }

    constructor(parcel: Parcel) : super(parcel)

    constructor(cover: MediaItem) : super(cover)

    /**
     * Parcelable requires this CREATOR object to rebuild items from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<TimeLineGroupItem> {
        override fun newArray(size: Int): Array<TimeLineGroupItem?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): TimeLineGroupItem {
            return TimeLineGroupItem(parcel)
        }
    }


}
