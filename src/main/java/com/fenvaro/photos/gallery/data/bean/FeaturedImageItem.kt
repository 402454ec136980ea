package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * featuredPath is set only through its setter; neither constructor copies it and it is not
 * parcelled.
 */
@Entity(tableName = "FeaturedImageItem")
class FeaturedImageItem : ImageItem {
    @ColumnInfo(name = "featuredYear")
    var featuredPath: String? = null

    constructor(mediaId: Int) : super(mediaId)

    constructor(other: ImageItem) : super(other)
}
