/*
 * Records in the database how the incoming video list differs from the stored unsynced videos,
 * then passes the incoming list up the sorter chain. A library edit script walks both lists. Items
 * found only in the incoming list are saved as additions. Stored items with no match go to
 * updateVideos, and their featured rows are re-saved.
 */
package app.gallery.process.compare

import app.gallery.source.BaseMediaSorter
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.gallery.source.util.PerfLog
import org.apache.commons.collections4.Equator
import org.apache.commons.collections4.sequence.CommandVisitor
import org.apache.commons.collections4.sequence.SequencesComparator

class VideoCompareProcessor(private val mAppMediaDao: MediaDao) :
    BaseMediaSorter<com.fenvaro.photos.gallery.data.bean.VideoItem>() {
    override fun transform(data: MutableList<com.fenvaro.photos.gallery.data.bean.VideoItem>): MutableList<com.fenvaro.photos.gallery.data.bean.VideoItem> {
        val t0 = System.currentTimeMillis()
        // Stored rows are ordered by id because the diff pairs items in sequence order. If the
        // incoming list is ordered differently, unchanged items show up as a delete plus an
        // insert.
        val cacheData = mAppMediaDao.getUnsyncedVideos().apply { sortWith(com.fenvaro.photos.gallery.data.bean.MediaItem.SORTERS.idComparator()) }

        val deletedList = mutableListOf<com.fenvaro.photos.gallery.data.bean.VideoItem>()
        val addedList = mutableListOf<com.fenvaro.photos.gallery.data.bean.VideoItem>()
        val featuredList = mutableListOf<com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem>()
        // Diff the stored videos against the current ones
        SequencesComparator<com.fenvaro.photos.gallery.data.bean.VideoItem>(
            cacheData,
            data,
            VideoItemComparator()
        ).getScript().visit(object : CommandVisitor<com.fenvaro.photos.gallery.data.bean.VideoItem> {
            // Insert commands carry elements that appear only in the incoming list.
            override fun visitInsertCommand(videoItem: com.fenvaro.photos.gallery.data.bean.VideoItem) {
                addedList.add(videoItem)
            }

            override fun visitKeepCommand(`object`: com.fenvaro.photos.gallery.data.bean.VideoItem) {
            }

            // Delete commands carry stored elements with no match in the incoming list, and each
            // one costs a featured-row lookup.
            override fun visitDeleteCommand(item: com.fenvaro.photos.gallery.data.bean.VideoItem) {
                deletedList.add(item)
                mAppMediaDao.getFeaturedVideo(item.mediaId)?.let { featuredVideo ->
                    featuredList.add(featuredVideo)
                }
            }
        })
        // Each write is skipped when its list is empty, so an unchanged list costs only the query
        // and the diff.
        if (deletedList.isNotEmpty()) {
            mAppMediaDao.updateVideos(deletedList)
            PerfLog.d("ProcessTimer", "VideoCompareProcessor ---> deleteVideo ${deletedList.size}")
        }
        if (addedList.isNotEmpty()) {
            mAppMediaDao.replaceVideos(addedList)
            PerfLog.d("ProcessTimer", "VideoCompareProcessor ---> insertAllVideos ${addedList.size}")
        }

        if (featuredList.isNotEmpty()) {
            mAppMediaDao.replaceFeaturedVideos(featuredList)
        }

        val t1 = System.currentTimeMillis()
        PerfLog.d("ProcessTimer", "VideoCompareProcessor ---> ${t1 - t0}")
        // With a parent sorter, the incoming list goes to it and its result is returned. Without
        // one, the list comes back unchanged.
        return parent?.transform(data) ?: data
    }


    /**
     * Two items match only when they are equal by ==. The hash is mediaId, so equal items must
     * share a mediaId for the diff to pair them.
     */
    class VideoItemComparator : Equator<com.fenvaro.photos.gallery.data.bean.VideoItem> {
        override fun equate(videoItem: com.fenvaro.photos.gallery.data.bean.VideoItem, t1: com.fenvaro.photos.gallery.data.bean.VideoItem): Boolean {
            return videoItem == t1
        }

        override fun hash(videoItem: com.fenvaro.photos.gallery.data.bean.VideoItem): Int {
            return videoItem.mediaId
        }
    }
}
