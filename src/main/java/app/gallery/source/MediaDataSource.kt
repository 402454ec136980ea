/*
 * Declares the contract for a media data source: suspending calls load, page, search, group and
 * modify media items and albums, while non-suspending calls manage the implementation's cache and
 * state. Long-running changes such as trash, delete, copy, move, rename and favorite take an
 * optional ProgressCallback, and isOperationRunning is asked about such a callback. resetDefaults
 * has an empty default body, so implementations need not override it.
 */
package app.gallery.source

import android.net.Uri
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeItem

/**
 * 数据源接口
 * 定义数据加载和管理的契约
 */
interface MediaDataSource {

    suspend fun getFavoriteItems(): List<MediaItem>


    suspend fun emptyTrash()


    suspend fun queryAlbums(): List<SearchResult>


    /**
     * 加载最近的媒体数据
     */
    suspend fun loadRecentItems(limit: Int): List<MediaItem>

    /**
     * Only a page index is passed; unlike loadAlbumsPage, the page size is left to the
     * implementation.
     */
    suspend fun loadItemsPage(pageIndex: Int): List<MediaItem>

    suspend fun loadItemsByType(type: Int): List<MediaItem>

    /**
     * 加载专辑列表
     */
    suspend fun loadAlbums(): List<SearchResult>

    suspend fun loadAlbumsPage(page: Int, pageSize: Int): List<AlbumItem>

    suspend fun getAllItems(): List<MediaItem>

    /**
     * 获取指定专辑的媒体数据
     */
    suspend fun getAlbumItems(album: AlbumItem?): List<MediaItem>

    suspend fun getAllMedia(): List<MediaItem>

    /**
     * Paged form of getAlbumItems; it also accepts a null album and, like loadItemsPage, takes
     * only a page index.
     */
    suspend fun getAlbumItemsPage(album: AlbumItem?, pageIndex: Int): List<MediaItem>

    /**
     * 获取当前的媒体数据
     */
    suspend fun getCurrentItems(): List<MediaItem>

    /**
     * 获取当前专辑
     */
    suspend fun getCurrentAlbum(): AlbumItem

    /**
     * 插入新的媒体项
     */
    suspend fun  insertItems(items: List<MediaItem>)

    /**
     * 更新现有的媒体项
     */
    suspend fun updateItem(item: MediaItem)

    /**
     * 替换现有的媒体项
     */
    fun replaceItems(oldItems: List<MediaItem>, newItems: List<MediaItem>)

    /**
     * 更新缓存中的媒体项
     */
    fun updateItemsCache(items: List<MediaItem>)

    /**
     * 加载时间分组信息
     */
    suspend fun loadAlbumInfos(): List<TimeItem>


    /**
     * Both the album and the new name are nullable, and progress goes through the optional
     * callback.
     */
    suspend fun renameAlbum(
        album: AlbumItem?,
        newName: String?,
        callback: ProgressCallback?,
    )

    /**
     * 获取 URI 对应的媒体项
     */
    suspend fun getItemByUri(uri: Uri?): MediaItem?

    suspend fun trashItems(items: List<MediaItem>, callback: ProgressCallback?)

    /**
     * Unlike trashItems, restoreItems takes no progress callback; deleteItems and hideItems take
     * none either.
     */
    suspend fun restoreItems(items: List<MediaItem>)

    suspend fun deletePermanently(items: List<MediaItem>, callback: ProgressCallback?)
    suspend fun setFavorite(items: List<MediaItem>, favorite: Boolean, callback: ProgressCallback?)

    suspend fun loadSuggestions(): List<MediaObject>

    suspend fun copyItems(items: List<MediaItem>, callback: ProgressCallback?)

    suspend fun moveToAlbum(album: AlbumItem?, items: List<MediaItem>, callback: ProgressCallback?)
    /**
     * 刷新数据
     */
    suspend fun reloadAll()

    suspend fun deleteItems(items: List<MediaItem>)

    /**
     * 检查是否正在加载
     */
    val isLoading: Boolean

    /**
     * itemCount and trashCount are plain properties, so they are read without suspending, unlike
     * the loading calls.
     */
    val itemCount: Int

    val trashCount: Int

    /**
     * 清除缓存
     */
    fun invalidateCache()
    /**
     * notifyItemsChanged and removeFromCache do not suspend, so callers may invoke them outside a
     * coroutine.
     */
    fun notifyItemsChanged(items: List<MediaItem>)
    fun removeFromCache(items: List<MediaItem>)

    /**
     * 检查指定操作是否正在运行
     */
    fun isOperationRunning(callback: ProgressCallback?): Boolean

    /**
     * 排序
     */
    suspend fun sortItems(items: List<MediaItem>, sort: ProgressCallback?): MutableList<MediaItem>

    /**
     * 筛选媒体项
     *
     */
    suspend fun filterItems(items: List<MediaItem>, filters: ProgressCallback?): MutableList<MediaItem>

    /**
     * 分组
     */
    suspend fun groupItemsByName(groupBy: String?, items: List<MediaItem>, sort: ProgressCallback?): MutableList<MutableList<MediaItem>>
    /**
     * Both grouping calls return a list of groups, each a mutable list of items; the
     * ProgressCallback arrives under the name sort.
     */
    suspend fun groupAlbumItems(album: AlbumItem?, items: List<MediaItem>, sort: ProgressCallback?): MutableList<MutableList<MediaItem>>

    /**
     * 搜索
     */
    suspend fun searchAlbums(query: String?): List<SearchResult>


    suspend fun hideItems(items: List<MediaItem>)
    suspend fun moveToPath(path: String?, items: List<MediaItem>, callback: ProgressCallback?)

    /**
     * Returns a nullable album, so callers must handle the case where no album matches.
     */
    fun findAlbumByName(albumName: String): AlbumItem?

    fun resetDefaults() {

    }
}
