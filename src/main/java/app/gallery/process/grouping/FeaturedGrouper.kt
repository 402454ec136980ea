/*
 * Builds the featured section by bucketing featured images and videos on their featuredPath,
 * skipping items that have none, and ordering each bucket by date. The LinkedHashMap keeps paths
 * in first-seen order with images scanned first. A video whose path an image already used joins
 * that bucket, and a video-only path comes after every image path.
 */
package app.gallery.process.grouping

import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.db.MediaDao

class FeaturedGrouper(private val mAppMediaDao: MediaDao) {

    fun buildFeatured(): TimeItem? {
        val images = mAppMediaDao.getAllFeaturedImages()
        val videos = mAppMediaDao.getAllFeaturedVideos()

        val featuredMap = LinkedHashMap<String, MutableList<com.fenvaro.photos.gallery.data.bean.MediaItem>>()
        images.forEach { image ->
            image.featuredPath?.let { path ->
                featuredMap.getOrPut(path) { ArrayList() }.add(image)
            }
        }
        videos.forEach { video ->
            video.featuredPath?.let { path ->
                featuredMap.getOrPut(path) { ArrayList() }.add(video)
            }
        }

        val multipleData = mutableListOf<List<com.fenvaro.photos.gallery.data.bean.MediaItem>>()
        for (path in featuredMap.keys) {
            featuredMap[path]?.let { group ->
                group.sortWith(com.fenvaro.photos.gallery.data.bean.MediaItem.SORTERS.dateComparator())
                multipleData.add(group)
            }
        }
        // With no bucket at all, the result is null rather than an empty item.
        if (multipleData.isNotEmpty()) {
            return TimeItem(itemType = 2, multipleData = multipleData)
        }
        return null
    }
}
