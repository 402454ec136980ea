package app.album.copy

import android.content.ContentResolver
import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Moves items into an album. The result holds two lists: the items moved away and the items as
 * they are in the album.
 */
class GroupSync(private val mediaDao: MediaDao, private val contentResolver: ContentResolver) {

    fun groupAlbumItems(
        mediaItems: List<MediaItem>,
        album: AlbumItem?,
        callback: ProgressCallback?
    ): MutableList<MutableList<MediaItem>> = groupPathItems(mediaItems, album?.path, callback)

    /** The path is a folder, or the name of a new album in Pictures. */
    fun groupPathItems(
        mediaItems: List<MediaItem>,
        path: String?,
        callback: ProgressCallback?
    ): MutableList<MutableList<MediaItem>> {
        val moved = ArrayList<MediaItem>()
        val copies = ArrayList<MediaItem>()
        if (path != null) {
            val folder = MediaCopier.folderOf(path)
            moved.addAll(mediaItems.eachWithProgress(callback) { item ->
                MediaCopier.copyTo(item, folder, contentResolver)?.let { copy ->
                    item.delete(contentResolver)
                    mediaDao.remove(item)
                    mediaDao.store(copy)
                    copies.add(copy)
                } != null
            })
        }
        callback?.onComplete()
        return mutableListOf(moved, copies)
    }
}
