/*
 * Groups every image and local video from the DAO by locality into SearchResult entries, each
 * holding its items and their count. Items are visited in reverse natural order, so each group's
 * list keeps that order. The groups are collected from an unordered HashMap and are then sorted by
 * SearchResult's natural order.
 */
package e.c.b.a.c.j.folder

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao

class FolderGrouper(private val mAppMediaDao: MediaDao) {

    fun group(): List<SearchResult> {
        val imageList: List<ImageItem> = mAppMediaDao.getAllImages()
        val videoList: List<VideoItem> = mAppMediaDao.getLocalVideos()
        val mediaList = ArrayList<MediaItem>()
        mediaList.addAll(imageList)
        mediaList.addAll(videoList)
        mediaList.sortWith(MediaItemComparator)

        val groupMap = HashMap<String, SearchResult>()

        // One result per distinct value, collecting its items and counting them
        mediaList.forEach {
            val locality = it.locality
            // Items with no locality join no group and are dropped from the result.
            if (locality != null) {
                // The first item of a locality creates the result with a count of 1; later items
                // append and increment.
                if (groupMap[locality] == null) {
                    groupMap[locality] = SearchResult(locality = it.locality, title = locality).apply {
                        list.add(it)
                        count++
                    }
                } else {
                    val result = groupMap[locality]!!
                    result.list.add(it)
                    result.count++
                }
            }
        }

        val groups = groupMap.keys
        val results = ArrayList<SearchResult>()
        for (group in groups) {
            groupMap[group]?.let {
                results.add(it)
            }
        }

        results.sort()

        return results
    }

    // Reverse of the items' natural order
    private object MediaItemComparator : Comparator<MediaItem> {

        /**
         * If either side is null, the pair compares as equal.
         */
        override fun compare(left: MediaItem?, right: MediaItem?): Int {
            return if ((right != null) && (left != null)) {
                right.compareTo(left)
            } else 0
        }
    }
}
