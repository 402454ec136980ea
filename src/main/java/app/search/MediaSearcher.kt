/*
 * Builds search results over the user's images and videos by grouping them into year groups, month
 * subgroups and address groups. The constructor merges the given image and video lists and sorts
 * them once with the default comparator. groupItems walks that sorted list to build date groups,
 * while groupByAddress reads its own item lists from the DAO each time it runs. getAlbums returns
 * only year groups; search builds both kinds, keeps those whose text fields contain the query, and
 * sorts the combined list.
 */
package app.search

import app.gallery.source.util.DateUtils
import app.gallery.source.util.PerfLog
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import java.util.Collections

class MediaSearcher(
    mImageItems: List<ImageItem>,
    mVideoItems: List<VideoItem>,
    private val mAppMediaDao: MediaDao
) {

    private val items: MutableList<MediaItem> = mutableListOf()

    init {
        items.addAll(mImageItems)
        items.addAll(mVideoItems)
        // Because the list is sorted here, each group receives its items in comparator order and
        // groups are created in order of their first item.
        Collections.sort(items, MediaItem.SORTERS.defaultComparator())
    }

    /**
     * Address groups are rebuilt from the DAO on every search, not from the constructor's lists.
     */
    private fun groupByAddress(searchText: String): List<SearchResult> {
        val images = mAppMediaDao.getAllImages()
        val videos = mAppMediaDao.getLocalVideos()
        val allLocalItems = mutableListOf<MediaItem>()
        allLocalItems.addAll(images)
        allLocalItems.addAll(videos)
        val resultMap = HashMap<String, SearchResult>()
        for (mediaItem in allLocalItems) {
            // Items without an address never form an address group.
            if (mediaItem.address == null) continue
            val sb = StringBuilder()
            mediaItem.countryName?.let {
                sb.append(it)
            }
            mediaItem.adminArea?.let {
                sb.append(", $it")
            }
            mediaItem.locality?.let {
                sb.append(", $it")
            }
            mediaItem.thoroughfare?.let {
                sb.append(", $it")
            }
            // The key joins the non-null parts with ", ". Country "France" and region "IDF" give
            // "France, IDF". If countryName is null and region is "IDF", the key is ", IDF". Items
            // with equal keys share one SearchResult.
            val address = sb.toString()
            // The first item with a key creates the group with count 1; later items with the same
            // key append to it and increment count.
            if (resultMap[address] == null) {
                resultMap[address] = SearchResult(searchText = searchText, address = address, title = address).apply {
                    list.add(mediaItem)
                    count++
                }
            } else {
                resultMap[address]?.apply {
                    list.add(mediaItem)
                    count++
                }
            }
        }
        // HashMap order is not defined, so the order of address groups comes only from the sort in
        // search.
        return resultMap.values.toList()
    }

    /**
     * Items whose date taken gives no year are skipped. The year is the key. Month subgroups,
     * keyed by timeText alone, are built only when group is true.
     */
    private fun groupItems(
        group: Boolean,
        searchText: String = "",
    ): List<SearchResult> {
        val timer0 = System.currentTimeMillis()
        val result = mutableListOf<SearchResult>()
        // 分组缓存列表
        val yearGroupMap = mutableMapOf<String, SearchResult>()
        val yearMonthGroupMap = mutableMapOf<String, SearchResult>()

        for (item in items) {
            // Each item joins exactly one year group, and, when group is true and timeText is set,
            // one month subgroup.
            val year = DateUtils.instance.format(item.id) ?: continue
            val groupByYear = yearGroupMap[year]
            if (groupByYear == null) {
                val groupItem = SearchResult(
                    year = year,
                    month = null,
                    count = 1,
                    list = mutableListOf(item),
                    title = year,
                    searchText = searchText
                )
                // Groups are appended when first seen, so year and month entries interleave: items
                // with year Y and months M1 then M2 give [Y, M1, M2], and a later year Z adds [Z,
                // ...] after them.
                result.add(groupItem)
                yearGroupMap[year] = groupItem
            } else {
                groupByYear.list.add(item)
                groupByYear.count++
            }

            if (group && item.timeText != null) {
                // The null check above makes this assertion hold.
                val yearMonth = item.timeText!!
                val yearMonthSubGroup = yearMonthGroupMap[yearMonth]
                if (yearMonthSubGroup == null) {
                    // 子分组不存在，需要新建
                    val insertSubGroup = SearchResult(
                        year = year,
                        month = yearMonth,
                        count = 1,
                        list = mutableListOf(item),
                        title = yearMonth,
                        searchText = searchText
                    )
                    result.add(insertSubGroup)
                    yearMonthGroupMap[yearMonth] = insertSubGroup
                } else {
                    yearMonthSubGroup.list.add(item)
                    yearMonthSubGroup.count++
                }
            }
        }
        val timer1 = System.currentTimeMillis()
        PerfLog.Logger.log("ProcessTimer", "SearchProcessor ---> ${timer1 - timer0}")
        return result
    }

    /**
     * Passes false, so each result is one year group and searchText stays empty.
     */
    fun getAlbums(): List<SearchResult> = groupItems(false)

    /**
     * An empty query matches every group with a non-null year, month or address, because
     * contains("") is true.
     */
    fun search(searchText: String): List<SearchResult> {
        val result = mutableListOf<SearchResult>().apply {
            val items = groupItems(true, searchText)
            for (item in items) {
                // Date matching is case-sensitive. Month subgroups also carry their year, so a
                // query that matches a year returns that year group and all of its month
                // subgroups.
                if (item.year?.contains(searchText) == true
                    || item.month?.contains(searchText) == true
                ) {
                    add(item)
                }
            }
            val items1 = groupByAddress(searchText)
            for (item in items1) {
                // Address matching ignores case, and each field is tested separately.
                if (item.address?.contains(searchText, ignoreCase = true) == true
                    || item.countryName?.contains(searchText, ignoreCase = true) == true
                    || item.admin?.contains(searchText, ignoreCase = true) == true
                    || item.locality?.contains(searchText, ignoreCase = true) == true
                    || item.thoroughfare?.contains(searchText, ignoreCase = true) == true
                ) {
                    add(item)
                }
            }
        }

        // The final order comes from SearchResult's natural ordering, applied to date and address
        // groups together.
        result.sort()
        return result
    }
}
