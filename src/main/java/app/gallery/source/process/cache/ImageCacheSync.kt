package app.gallery.source.process.cache

import app.gallery.source.BaseMediaSorter
import app.gallery.source.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Runs on the fresh MediaStore images of a preload: gives each one what the gallery keeps in its
 * stored row (favourite, place, location read from the file, clicks) and writes back the rows
 * MediaStore changed. An empty table takes all images at once.
 */
class ImageCacheSync(private val mediaDao: MediaDao, private val dataSource: MediaDataSource) :
    BaseMediaSorter<ImageItem>() {

    override fun transform(items: MutableList<ImageItem>): MutableList<ImageItem> {
        val stored = mediaDao.getUnsyncedImages().associateBy { it.mediaId }
        if (stored.isEmpty()) {
            mediaDao.replaceImages(items)
            return items
        }
        val changed = ArrayList<ImageItem>()
        for (item in items) {
            val old = stored[item.mediaId] ?: continue
            item.favorite = old.favorite
            item.address = old.address
            item.adminArea = old.adminArea
            item.locality = old.locality
            item.thoroughfare = old.thoroughfare
            item.countryName = old.countryName
            item.sortOrder = old.sortOrder
            if (item.latitude == 0.0 && item.longitude == 0.0) {
                item.latitude = old.latitude
                item.longitude = old.longitude
            }
            if (old != item) {
                changed.add(item)
            }
        }
        if (changed.isNotEmpty()) {
            mediaDao.replaceImages(changed)
        }
        return parent?.transform(items) ?: items
    }
}
