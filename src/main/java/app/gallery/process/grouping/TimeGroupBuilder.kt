/*
 * Builds the time section from the folder groups. Folders of at least ten items are scanned for
 * runs of neighbours at most one day apart. Each run of ten or more is cloned into its own list,
 * and the result is null when no run qualifies.
 */
package app.gallery.process.grouping

import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import e.c.b.a.c.j.folder.FolderGrouper
import app.gallery.source.util.DateUtils

class TimeGroupBuilder(private val mAppMediaDao: MediaDao) {

    fun buildTimeGroups(): TimeItem? {
        val folders = FolderGrouper(mAppMediaDao).group()
        var maxLocality: String? = null
        var currentCount = 0
        folders.forEach { folder ->
            if (folder.count > currentCount) {
                currentCount = folder.count
                maxLocality = folder.locality
            }
        }
        // The folder with the highest count wins, and ties go to the first one. This block runs
        // only when that folder's locality is non-null, and the value is not read inside.
        maxLocality?.let {
            val multipleData = mutableListOf<List<com.fenvaro.photos.gallery.data.bean.MediaItem>>()
            folders.forEach { folder ->
                val list: List<com.fenvaro.photos.gallery.data.bean.MediaItem> = folder.list
                if (list.size >= 10) {
                    // Collect runs of items whose neighbours are at most one day apart
                    val itemList = arrayListOf<com.fenvaro.photos.gallery.data.bean.MediaItem>()
                    var isFirst = true
                    var lastTime = list[0].id
                    for (i in 1 until list.size) {
                        val day = DateUtils.dayGap(lastTime, list[i].id)
                        // A negative gap also ends the run. For days 1, 1, 2, 5, the gaps 0 and 1
                        // build a run of three. The gap of 3 then closes it, and since it is under
                        // ten it is dropped.
                        if (day in 0..1) {
                            if (isFirst) {
                                // The first in-range pair adds both items, and later pairs add
                                // only the newer item.
                                itemList.add(list[i - 1])
                                itemList.add(list[i])
                                isFirst = false
                            } else
                                itemList.add(list[i])
                        } else {
                            if (itemList.size < 10) {
                                itemList.clear()
                            } else {
                                val copy = itemList.map { item -> item.clone() }
                                multipleData.add(copy)
                                itemList.clear()
                            }
                            isFirst = true
                        }
                        lastTime = list[i].id
                    }
                    // The run still open when the loop ends is checked the same way and, if kept,
                    // sorted by date.
                    if (itemList.size < 10) {
                        itemList.clear()
                    } else {
                        val copy = itemList.mapTo(ArrayList()) { item -> item.clone() }
                        copy.sortWith(com.fenvaro.photos.gallery.data.bean.MediaItem.SORTERS.dateComparator())
                        multipleData.add(copy)
                        itemList.clear()
                    }
                }
            }
            if (multipleData.isNotEmpty())
                return TimeItem(itemType = 1, multipleData = multipleData)
        }
        return null
    }
}
