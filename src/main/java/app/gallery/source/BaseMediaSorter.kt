/*
 * Base for sorters that reorder a list of comparable items: subclasses implement transform, and
 * share a comparator that orders elements in reverse of compareTo, plus a reversed comparator on
 * mediaId that findIndex uses for binary search.
 */
package app.gallery.source

import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.util.Collections
import java.util.Comparator

abstract class BaseMediaSorter<T : Comparable<T>> {

    private var data: List<T>? = null

    // 父排序器
    open val parent: BaseMediaSorter<T>? = null

    // Comparator 实例
    protected val comparator: Comparator<T> = ComparableComparator.instance as Comparator<T>
    private val mediaComparator: Comparator<MediaItem> = MediaItemComparator.instance


    // 核心方法：由子类处理数据
    abstract fun transform(items: MutableList<T>): MutableList<T>

    protected fun findIndex(data: List<MediaItem>, item: MediaItem): Int {
        // Binary search is only valid if data is already sorted by mediaId descending; a miss
        // returns a negative value, -(insertion point) - 1.
        return Collections.binarySearch(data, item, mediaComparator)
    }

    fun setData(data: List<T>?) {
        this.data = data
    }

    // ComparableComparator 用来做泛型比较
    private class ComparableComparator<T : Comparable<T>> : Comparator<T> {
        override fun compare(item: T?, other: T?): Int {
            // Reversed: comparing 1 with 2 gives 1, so larger values sort first; a null on either
            // side gives -1.
            return if (item != null && other != null) other.compareTo(item) else -1
        }

        companion object {
            val instance = ComparableComparator<Nothing>()
        }
    }

    // MediaItemComparator 用来做媒体项（MediaItem）比较
    private class MediaItemComparator : Comparator<MediaItem> {
        override fun compare(item: MediaItem?, other: MediaItem?): Int {
            return if (item != null && other != null) other.mediaId.compareTo(item.mediaId) else -1
        }

        companion object {
            val instance = MediaItemComparator()
        }
    }
}
