package app.album.copy

import android.content.ContentResolver
import app.gallery.source.MediaDataSource
import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Copies items into an album; the copies join the data source's cache.
 */
class AlbumSync(
    private val mediaDao: MediaDao,
    private val contentResolver: ContentResolver,
    private val dataSource: MediaDataSource
) {

    fun copyToAlbum(mediaItems: List<MediaItem>, album: AlbumItem?, callback: ProgressCallback?) {
        copyToPath(mediaItems, album?.path, callback)
    }

    /** The path is a folder, or the name of a new album in Pictures. */
    fun copyToPath(mediaItems: List<MediaItem>, path: String?, callback: ProgressCallback?) {
        val folder = MediaCopier.folderOf(path ?: return)
        val copies = ArrayList<MediaItem>()
        mediaItems.eachWithProgress(callback) { item ->
            MediaCopier.copyTo(item, folder, contentResolver)?.let { copy ->
                mediaDao.store(copy)
                copies.add(copy)
            } != null
        }
        if (copies.isNotEmpty()) {
            dataSource.updateItemsCache(copies)
        }
        callback?.onComplete()
    }
}
