/*
 * Merges in-memory image and video lists into one date-ordered list and offers an album of its
 * recent items.
 */
package app.gallery.process.grouping

import com.fenvaro.photos.gallery.data.bean.TimeItem
import app.gallery.source.util.DateUtils
import java.util.ConcurrentModificationException

class MemoryMediaList(
    mMemoryImageCache: List<com.fenvaro.photos.gallery.data.bean.ImageItem>,
    mMemoryVideoCache: List<com.fenvaro.photos.gallery.data.bean.VideoItem>
) {

    private val items = mutableListOf<com.fenvaro.photos.gallery.data.bean.MediaItem>()

    init {
        try {
            items.addAll(mMemoryImageCache)
            items.addAll(mMemoryVideoCache)
        } catch (e: ConcurrentModificationException) {
            e.printStackTrace()
        }
        items.sortWith(com.fenvaro.photos.gallery.data.bean.MediaItem.SORTERS.dateComparator())
    }

    fun buildAlbum(): TimeItem? {
        val list = mutableListOf<com.fenvaro.photos.gallery.data.bean.MediaItem>()
        for (item in items) {
            item.id

            if (DateUtils.isRecent(item.id)) {
                list.add(item)
            }
        }
        // Fewer than ten recent items, for example nine, give null.
        if (list.size < 10) return null
        return TimeItem(itemType = 0, data = list)
    }
}
