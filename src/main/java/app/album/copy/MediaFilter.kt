package app.album.copy

import android.content.ContentResolver
import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * The private album's files: moving items in, restoring them to their places and deleting them.
 */
class MediaFilter(private val mediaDao: MediaDao, private val contentResolver: ContentResolver) {

    /** Copies the items into the private folder; returns those moved. */
    fun sortItems(mediaItems: List<MediaItem>, callback: ProgressCallback?): MutableList<MediaItem> =
        mediaItems.eachWithProgress(callback) { it.hideFile(contentResolver, mediaDao) }
            .also { callback?.onComplete() }

    /** Restores the private items to where they were; returns those restored. */
    fun filterItems(mediaItems: List<MediaItem>, callback: ProgressCallback?): MutableList<MediaItem> =
        mediaItems.eachWithProgress(callback) { it.exportFile(contentResolver, mediaDao) }
            .also { callback?.onComplete() }

    /** Deletes the private items' files and rows. */
    fun restoreFiles(mediaItems: List<MediaItem>) {
        mediaItems.eachWithProgress(null) { item ->
            item.deleteLocalFile().also { if (it) mediaDao.remove(item) }
        }
    }

    /** Restores every private item; false when there was none. */
    fun isRunning(callback: ProgressCallback?): Boolean {
        val items = ArrayList<MediaItem>()
        items.addAll(mediaDao.getHiddenImages())
        items.addAll(mediaDao.getHiddenVideos())
        if (items.isEmpty()) return false
        filterItems(items, callback)
        return true
    }
}
