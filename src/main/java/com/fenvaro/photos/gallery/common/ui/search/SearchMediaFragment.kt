/*
 * Shows a media grid fed only by SearchDataRepository.liveMediaItems, which is why reloadData is
 * empty. The toolbar and touch selection are switched off.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem

class SearchMediaFragment : BaseMediaFragment<MediaItem>() {

    companion object Factory {
        fun newInstance(bundle: Bundle?): SearchMediaFragment {
            return SearchMediaFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun isTouchSelectEnabledOpen(): Boolean {
        return false
    }

    override fun reloadData() {

    }

    override fun observeData() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and a newly
        // created view receives the latest list already set.
        SearchDataRepository.liveMediaItems.observe(viewLifecycleOwner, object : Observer<List<MediaItem>> {
            override fun onChanged(mediaItems: List<MediaItem>) {
                mediaAdapter.setMediaList(mediaItems)
            }
        })
    }
}
