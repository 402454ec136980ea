package app.album.copy

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.MediaStore
import app.gallery.source.ProgressCallback
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * The recycle bin: moving items in, getting them back and deleting them for ever. With the
 * MediaStore trash the rows are flagged there; otherwise the files go to the gallery's bin folder
 * and the bin is the stored rows flagged recycled.
 */
class MediaStoreLoader(private val mediaDao: MediaDao, private val contentResolver: ContentResolver) {

    private fun setTrashed(item: MediaItem, trashed: Boolean): Boolean {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_TRASHED, if (trashed) 1 else 0) }
        return contentResolver.update(item.getBaseUri(), values, null, null) > 0
    }

    /** Moves the items to the recycle bin; returns those moved. */
    fun trashItems(mediaItems: List<MediaItem>, callback: ProgressCallback?): List<MediaItem> {
        val useSystemTrash = GalleryFeatureFlags.useSystemTrash()
        return mediaItems.eachWithProgress(callback) { item ->
            if (useSystemTrash) {
                setTrashed(item, true).also { if (it) mediaDao.remove(item) }
            } else {
                item.restoreFile(contentResolver, mediaDao).also { if (it) mediaDao.store(item) }
            }
        }.also { callback?.onComplete() }
    }

    /** Gets the items back out of the recycle bin; returns them as they are now. */
    fun copyItems(mediaItems: List<MediaItem>, callback: ProgressCallback?): List<MediaItem> {
        val useSystemTrash = GalleryFeatureFlags.useSystemTrash()
        return mediaItems.eachWithProgress(callback) { item ->
            if (useSystemTrash) {
                setTrashed(item, false).also { if (it) item.inRecycleBin = false }
            } else {
                item.exportFile(contentResolver, mediaDao)
            }
        }.also { callback?.onComplete() }
    }

    /** Deletes the items and their files for ever; returns those deleted. */
    fun deleteItems(mediaItems: List<MediaItem>, callback: ProgressCallback?): List<MediaItem> {
        val useSystemTrash = GalleryFeatureFlags.useSystemTrash()
        return mediaItems.eachWithProgress(callback) { item ->
            if (useSystemTrash) {
                item.delete(contentResolver)
                true
            } else {
                item.deleteLocalFile().also { if (it) mediaDao.remove(item) }
            }
        }.also { callback?.onComplete() }
    }
}
