/*
 * Holds an item type, an optional title and media lists, and multipleData can be replaced after
 * construction.
 */
package com.fenvaro.photos.gallery.data.bean

data class TimeItem(
    val itemType: Int,
    val data: List<MediaItem> = emptyList(),
    val title: String? = null,
    var multipleData: List<List<MediaItem>> = emptyList()
)
