package com.fenvaro.photos.gallery.common.bean

import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.TimeItem

/**
 * Header row of a memory's media list: its playing cover (timeItem, from showingIndex) and its
 * title, subtitle and count texts.
 */
class MediaHeader : MediaObject() {
    var showingIndex = 0
    var title: String? = null
    var subTitle: String? = null
    var count: String? = null
    var timeItem: TimeItem? = null
}
