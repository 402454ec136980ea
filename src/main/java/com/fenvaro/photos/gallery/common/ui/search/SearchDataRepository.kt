/*
 * A single shared holder through which search screens pass the current SearchResult and a media
 * list to observing fragments.
 */
package com.fenvaro.photos.gallery.common.ui.search

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult

object SearchDataRepository {
    val liveSearchResult = MutableLiveData<SearchResult>()
    val liveMediaItems = MutableLiveData<List<MediaItem>>()
}
