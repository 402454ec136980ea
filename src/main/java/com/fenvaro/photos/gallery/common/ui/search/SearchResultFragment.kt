/*
 * Shows the media of the current search result. On each value of
 * SearchDataRepository.liveSearchResult, observeData sorts the list, hands it to the adapter and
 * sets the title. It then counts images and videos into the adapter's header and footer counts and
 * the subtitle. Data arrives only through that LiveData, so reloadData is empty. The favourite
 * list, toolbar and back handling are switched on.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.VideoItem
import lib.media.photos.gallery.common.R

class SearchResultFragment : BaseMediaFragment<MediaItem>() {

    companion object Factory {
        fun newInstance(bundle: Bundle?): SearchResultFragment {
            return SearchResultFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun isFavoriteListOpen(): Boolean {
        return true
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun isBackHandledEnabled(): Boolean {
        return true
    }

    override fun reloadData() {
    }

    override fun observeData() {
        SearchDataRepository.liveSearchResult.observe(viewLifecycleOwner, object : Observer<SearchResult> {
            override fun onChanged(searchResult: SearchResult) {
                if (searchResult.list.isNotEmpty()) {
                    // apply sorts the result's own list in place with MediaItem.SORTERS and
                    // returns that same list, so the shared SearchResult ends up sorted as well.
                    val sortedList = searchResult.list.apply {
                        sortWith(MediaItem.SORTERS.comparator())
                    }
                    // An empty list is handed to the adapter as well, so it matches the counts below.
                    mediaAdapter.setMediaList(sortedList)
                } else {
                    mediaAdapter.setMediaList(searchResult.list)
                }
                // title is optional, and when it is null the toolbar keeps its previous title.
                searchResult.title?.let {
                    setTitle(it)
                }
                var imageCount = 0
                var videoCount = 0
                // Items that are neither ImageItem nor VideoItem count toward neither total.
                searchResult.list.forEach {
                    if (it is ImageItem) {
                        imageCount++
                    } else if (it is VideoItem) {
                        videoCount++
                    }
                }
                mediaAdapter.headerCount = imageCount
                mediaAdapter.footerCount = videoCount
                // For example, 3 images and 0 videos give the images string with 3, and 0 images
                // and 2 videos give the videos string with 2. Both 3 and 2, or both 0, give the
                // combined string with both counts.
                if (imageCount != 0 && videoCount == 0) {
                    setSubTitle(getString(R.string.welnenor_item_tips_images, imageCount))
                } else if (imageCount == 0 && videoCount != 0) {
                    setSubTitle(getString(R.string.welnenor_item_tips_videos, videoCount))
                } else {
                    setSubTitle(getString(R.string.search_tips_all, imageCount, videoCount))
                }
            }
        })
    }

}
