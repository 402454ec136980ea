package app.album.copy

import app.gallery.source.MediaDataSource
import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Adds the items to the favourites or takes them out, in their rows and in the cache.
 */
class MediaChangeTask(
    private val mediaDao: MediaDao,
    private val mediaItems: List<MediaItem>,
    private val favorite: Boolean,
    private val dataSource: MediaDataSource,
    private val callback: ProgressCallback?
) {

    fun run() {
        val changed = mediaItems.eachWithProgress(callback) { item ->
            item.favorite = favorite
            mediaDao.store(item)
            true
        }
        dataSource.notifyItemsChanged(changed)
        callback?.onComplete()
    }
}
