/*
 * Merges the incoming video list into the stored table. When nothing is stored, it writes
 * everything and stops. Otherwise it matches each incoming item to a stored one and carries over
 * the favorite flag. It then writes only the items that differ, together with their featured rows.
 * Last, the stored list is sorted and handed to the parent sorter before the incoming list is
 * passed up.
 */
package app.gallery.process.compare

import app.gallery.source.BaseMediaSorter
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.gallery.source.util.PerfLog

class VideoMediaStoreProcessor(private val mAppMediaDao: MediaDao) :
    BaseMediaSorter<com.fenvaro.photos.gallery.data.bean.VideoItem>() {
    override fun transform(data: MutableList<com.fenvaro.photos.gallery.data.bean.VideoItem>): MutableList<com.fenvaro.photos.gallery.data.bean.VideoItem> {
        val t0 = System.currentTimeMillis()
        val cacheData =
            mAppMediaDao.getUnsyncedVideos()
        PerfLog.d("ProcessTimer", "VideoMediaStoreProcessor.QueryTime ---> ${System.currentTimeMillis() - t0}")
        // On a first run there is nothing to compare, so the whole list is written in one call and
        // the parent is neither updated nor called.
        if (cacheData.isEmpty()) {
            mAppMediaDao.replaceVideos(data)
            PerfLog.d("ProcessTimer", "VideoMediaStoreProcessor.insertAll ---> ${System.currentTimeMillis() - t0}")
            return data
        }

        val updateList = mutableListOf<com.fenvaro.photos.gallery.data.bean.VideoItem>()
        val featuredList = mutableListOf<com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem>()
        val featuredList2 = mutableListOf<com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem>()

        for (newItem in data) {
            val oldItem =
                cacheData.elementAtOrNull(findIndex(cacheData, newItem))
            if (oldItem != null) {
                // The stored favorite flag is copied onto the new item before comparing, so the
                // write keeps it.
                if (oldItem.favorite) {
                    // A stored true overrides the incoming flag, but a stored false never clears
                    // an incoming true.
                    newItem.favorite = true
                }
                // Only changed items are written. If a featured row exists, it is re-saved. When
                // its featuredPath differs from newItem.address, an extra row is built from newItem
                // with the old path.
                if (oldItem != newItem) {
                    updateList.add(newItem)
                    val featuredItem =
                        mAppMediaDao.getFeaturedVideo(newItem.mediaId)
                    if (null != featuredItem) {
                        featuredList.add(featuredItem)
                        val path: String? =
                            featuredItem.featuredPath
                        if (path != newItem.address) {
                            val insertItem = com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem(newItem)
                            insertItem.featuredPath = path
                            featuredList2.add(insertItem)
                        }
                    }
                }
            }
        }
        // This runs even when updateList is empty, unlike the two featured writes below.
        mAppMediaDao.insertVideos(updateList)
        if (featuredList.isNotEmpty())
            mAppMediaDao.replaceFeaturedVideos(featuredList)

        if (featuredList2.isNotEmpty())
            mAppMediaDao.insertFeaturedVideos(featuredList2)

        val t6 = System.currentTimeMillis()
        PerfLog.d("ProcessTimer", "VideoMediaStoreProcessor ---> ${t6 - t0}")

        // Sort
        cacheData.sortWith(comparator)
        // Update
        parent?.setData(cacheData)
        return parent?.transform(data) ?: data
    }
}
