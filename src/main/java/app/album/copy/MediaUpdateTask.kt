package app.album.copy

import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Runs an operation item by item with progress: the total first, then each item done, then the
 * commit of the changes and the end.
 */
abstract class MediaUpdateTask(
    private val mediaItems: List<MediaItem>,
    private val callback: ProgressCallback?
) {

    abstract fun copyToAlbum(mediaItem: MediaItem)

    abstract fun commitChanges()

    fun run() {
        mediaItems.eachWithProgress(callback) {
            copyToAlbum(it)
            true
        }
        commitChanges()
        callback?.onComplete()
    }
}

/**
 * Applies the action to each item, reporting the total and each item done to the callback, and
 * returns the items the action succeeded for. The caller reports the end.
 */
internal fun List<MediaItem>.eachWithProgress(
    callback: ProgressCallback?,
    action: (MediaItem) -> Boolean
): MutableList<MediaItem> {
    val done = ArrayList<MediaItem>()
    callback?.onProgress(size)
    forEachIndexed { index, item ->
        if (action(item)) {
            done.add(item)
        }
        callback?.onItemProcessed(index + 1)
    }
    return done
}
