package app.gallery.source.process.cache

import app.gallery.source.BaseMediaSorter
import app.gallery.source.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Brings the stored image rows in line with MediaStore: rows whose image left MediaStore are
 * removed, images new to MediaStore get a row. Private and recycled rows are not MediaStore's and
 * stay.
 */
class ImageDbSync(private val mediaDao: MediaDao, private val dataSource: MediaDataSource) :
    BaseMediaSorter<ImageItem>() {

    override fun transform(items: MutableList<ImageItem>): MutableList<ImageItem> {
        val stored = mediaDao.getUnsyncedImages()
        val current = items.mapTo(HashSet()) { it.mediaId }
        val storedIds = stored.mapTo(HashSet()) { it.mediaId }
        val removed = stored.filter { it.mediaId !in current }
        val added = items.filter { it.mediaId !in storedIds }
        if (removed.isNotEmpty()) {
            mediaDao.updateImages(removed)
        }
        if (added.isNotEmpty()) {
            mediaDao.replaceImages(added)
        }
        return parent?.transform(items) ?: items
    }
}
