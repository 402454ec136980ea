/*
 * Shows the media of one timeline item in a single grid. It listens to TimeLiveDataHolder for as
 * long as the fragment's view lives, keeps only items whose type matches the one given to
 * newInstance, and fills the title, the adapter and the empty layout from them. reloadData does
 * nothing, so the grid changes only when that live data posts.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.os.Bundle
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaObject

/** Every media item of the memory the timeline opened in full (TimeLiveDataHolder), all its groups in one grid. */
class TimeMediaFragment : BaseMediaFragment<MediaObject>() {
    companion object {
        fun newInstance(itemType: Int): TimeMediaFragment = TimeMediaFragment().apply {
            arguments = Bundle().apply { putInt("item-type", itemType) }
        }
    }

    override fun reloadData() {}

    override fun observeData() {
        TimeLiveDataHolder.timeLiveData.observe(viewLifecycleOwner) { timeItem ->
            if (timeItem.itemType != arguments?.getInt("item-type")) return@observe
            // Non-empty groups are joined in group order: groups of 3 and 2 items give one list of
            // 5.
            val media = if (timeItem.multipleData.isEmpty()) timeItem.data else timeItem.multipleData.flatten()
            // With no items in data the title is empty.
            setTitle(timeItem.data.firstOrNull()?.dateText ?: "")
            mediaAdapter.setMediaList(media)
            noPhotosLayout.visibility = if (media.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        }
    }
}
