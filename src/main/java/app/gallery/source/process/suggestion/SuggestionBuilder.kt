package app.gallery.source.process.suggestion

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * The photos timeline: newest first, each day opened by a TimeLineGroupItem that carries the
 * day's date and, in dayItemCount, how many items follow it.
 */
class SuggestionBuilder(private val images: List<ImageItem>, private val videos: List<VideoItem>) {

    fun getSuggestions(): List<MediaObject> {
        val items = ArrayList<MediaItem>(images.size + videos.size)
        items.addAll(images)
        items.addAll(videos)
        items.sortWith(MediaItem.SORTERS.dateComparator())
        val result = ArrayList<MediaObject>()
        var header: TimeLineGroupItem? = null
        for (item in items) {
            if (header == null || header.dateText != item.dateText) {
                header = TimeLineGroupItem(item).apply {
                    cover = item
                    id = item.id
                }
                result.add(header)
            }
            header.dayItemCount++
            result.add(item)
        }
        return result
    }
}
