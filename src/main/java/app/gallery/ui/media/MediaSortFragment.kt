/*
 * Fills the adapter from GalleryLiveData's header and media list and refills it whenever either
 * changes; reloadData is empty here, so the list comes only from those two values.
 */
package app.gallery.ui.media

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaObject

/** The media of the memory the timeline opened, under its header (cover, title and counts). */
class MediaSortFragment : BaseMediaFragment<MediaObject>() {
    companion object {
        fun newInstance(): MediaSortFragment = MediaSortFragment()
    }

    override fun isToolbarVisible(): Boolean = false

    override fun isBackHandledEnabled(): Boolean = false

    override fun reloadData() {}

    override fun observeData() {
        GalleryLiveData.header.observe(viewLifecycleOwner) { show() }
        GalleryLiveData.mediaList.observe(viewLifecycleOwner) { show() }
    }

    /**
     * Either value may arrive first, so each observer rebuilds from both current values: no header
     * yet means the list starts with the media, and a null media list adds nothing.
     */
    private fun show() {
        val list = mutableListOf<MediaObject>()
        GalleryLiveData.header.value?.let { list.add(it) }
        list.addAll(GalleryLiveData.mediaList.value.orEmpty())
        mediaAdapter.setMediaList(list)
    }
}
