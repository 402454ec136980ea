package com.fenvaro.photos.gallery.data.bean

/**
 * featuredPath is set only through setFeaturedPath; neither constructor copies it and it is not
 * parcelled.
 */
class FeaturedVideoItem : VideoItem {
    private var featuredPath: String? = null

    constructor(id: Int) : super(id)

    fun getFeaturedPath(): String? {
        return featuredPath
    }

    fun setFeaturedPath(featuredPath: String?) {
        this.featuredPath = featuredPath
    }

    constructor(other: VideoItem) : super(other)
}
