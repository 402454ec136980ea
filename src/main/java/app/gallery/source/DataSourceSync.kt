/*
 * Keeps in-memory lists of the device's images and videos read from MediaStore, and answers
 * gallery queries and edits from those lists, a MediaDao and a set of helper processors.
 * Construction wires up the helpers, registers one content observer for the image and video
 * MediaStore URIs on a background HandlerThread, and starts preloadData in GlobalScope.
 * preloadData swaps in freshly loaded lists and runs cache transforms over them; while its
 * preloading flag is set, every incremental cache edit (insert, remove, replace, notify) is
 * dropped. invalidateCache folds repeated refresh requests into at most one follow-up run and,
 * after a run with none pending, starts reloadAll to sync the DAO tables. Changes are reported
 * through listener.onDataChanged.
 */
package app.gallery.source

import android.content.ContentResolver
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.gallery.source.process.cache.ImageCacheSync
import app.gallery.source.process.cache.ImageDbSync
import app.gallery.process.compare.VideoCompareProcessor
import app.gallery.process.compare.VideoMediaStoreProcessor
import app.album.copy.AlbumCopyTask
import app.album.copy.AlbumSync
import app.album.copy.GroupSync
import app.album.copy.MediaChangeTask
import app.album.copy.MediaFilter
import app.album.copy.MediaStoreLoader
import e.c.b.a.c.j.folder.FolderGrouper
import e.c.b.a.c.j.folder.GeoProcessor
import app.gallery.process.grouping.FeaturedGrouper
import app.gallery.process.grouping.MemoryMediaList
import app.gallery.process.grouping.TimeGroupBuilder
import e.c.b.a.c.j.album.AlbumDataProcessor
import app.search.MediaSearcher
import app.gallery.source.process.suggestion.SuggestionBuilder
import app.gallery.source.util.DateUtils
import app.gallery.source.util.GalleryFeatureFlags
import app.gallery.source.util.PerfLog.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements MediaDataSource and passes itself into several helpers at construction, so those
 * helpers hold a reference to this instance; the listener is optional and every notification is
 * skipped when it is null.
 */
class DataSourceSync(
    mApplicationContext: Context,
    mContentResolver: ContentResolver,
    mAppMediaDao: MediaDao,
    private val listener: DataChangeListener?
) : MediaDataSource {

    private val imageCacheSync: ImageCacheSync
    private val imageDbSync: ImageDbSync
    private val imageFeaturedSync: VideoMediaStoreProcessor
    private val videoFeaturedSync: VideoCompareProcessor
    private val mediaStoreLoader: MediaStoreLoader
    private val mediaFilter: MediaFilter
    private val albumSync: AlbumSync
    private val groupSync: GroupSync
    private val mediaRefresher: GeoProcessor
    /**
     * -1 is the code match returns for URIs that fit no pattern; init registers code 1 for single
     * image rows and code 2 for single video rows, which getItemByUri branches on.
     */
    private val uriMatcher = UriMatcher(-1)

    private val context: Context
    private val contentResolver: ContentResolver
    private val mediaDao: MediaDao

    /**
     * Volatile only covers reassignment of the field, which loadImagesFromStore does from an IO
     * thread; insertSorted, removeSorted and notifyItemsChanged change the list in place through
     * whatever reference is current.
     */
    @Volatile
    private var images: MutableList<ImageItem> = ArrayList()

    @Volatile
    private var videos: MutableList<VideoItem> = ArrayList()

    /**
     * Set to true once, at the end of the first preload, and never cleared in this class;
     * itemCount, trashCount and isLoading read these two flags.
     */
    private var imagesLoaded = false
    private var videosLoaded = false
    /**
     * refreshing and reloadPending work together in invalidateCache so that requests arriving
     * during a refresh become one extra refresh rather than parallel ones.
     */
    private var refreshing = false
    private var reloadPending = false
    /**
     * Guards reloadAll so that a second call while a sync is running returns at once.
     */
    private var databaseSyncing = false
    /**
     * True for the whole of preloadData; the cache-editing methods return early while it is set,
     * since the lists are about to be replaced wholesale.
     */
    private var preloading = false

    /**
     * compare(a, b) returns b.compareTo(a), which reverses ImageItem's natural order; a null on
     * either side yields -1 whatever the other value is.
     */
    private object ImageDateComparator : Comparator<ImageItem?> {
        override fun compare(image: ImageItem?, other: ImageItem?): Int {
            return if (other != null && image != null) other.compareTo(image) else -1
        }
    }

    /**
     * Same reversed ordering as ImageDateComparator, for videos.
     */
    private object VideoDateComparator : Comparator<VideoItem?> {
        override fun compare(video: VideoItem?, other: VideoItem?): Int {
            return if (other != null && video != null) other.compareTo(video) else -1
        }
    }

    /**
     * Marks every given item hidden and, for images and videos, also marks its featured row hidden
     * when the DAO has one; items without a featured row are still inserted, and items of any
     * other type get the flag but are never written.
     */
    override suspend fun insertItems(mediaItems: List<MediaItem>) {
        val imageItems = ArrayList<FeaturedImageItem>()
        val videoItems = ArrayList<FeaturedVideoItem>()
        for (item in mediaItems) {
            item.hidden = true
            when (item) {
                is ImageItem -> {
                    val img = mediaDao.getFeaturedImage(item.mediaId)
                    if (img != null) {
                        img.hidden = true
                        imageItems.add(img)
                    }
                }
                is VideoItem -> {
                    val video = mediaDao.getFeaturedVideo(item.mediaId)
                    if (video != null) {
                        video.hidden = true
                        videoItems.add(video)
                    }
                }
            }
        }
        // The base rows are written before the featured rows; each featured batch is skipped when
        // empty so no update call is made for nothing.
        insertIntoDatabase(mediaItems)
        if (imageItems.isNotEmpty()) {
            mediaDao.updateFeaturedImages(imageItems)
        }
        if (videoItems.isNotEmpty()) {
            mediaDao.updateFeaturedVideos(videoItems)
        }
    }

    init {
        context = mApplicationContext
        contentResolver = mContentResolver
        mediaDao = mAppMediaDao
        imageCacheSync = ImageCacheSync(mAppMediaDao, this)
        imageDbSync = ImageDbSync(mAppMediaDao, this)
        imageFeaturedSync = VideoMediaStoreProcessor(mAppMediaDao)
        videoFeaturedSync = VideoCompareProcessor(mAppMediaDao)
        mediaStoreLoader = MediaStoreLoader(mAppMediaDao, contentResolver)
        mediaFilter = MediaFilter(mAppMediaDao, contentResolver)
        albumSync = AlbumSync(mAppMediaDao, contentResolver, this)
        groupSync = GroupSync(mAppMediaDao, contentResolver)
        mediaRefresher = GeoProcessor(mApplicationContext, mAppMediaDao, contentResolver, this)
        uriMatcher.addURI("media", "/external/images/media/#", 1)
        uriMatcher.addURI("media", "/external_primary/images/media/#", 1)
        uriMatcher.addURI("media", "/external/video/media/#", 2)
        uriMatcher.addURI("media", "/external_primary/video/media/#", 2)

        // 注册观察者
        val handlerThread = HandlerThread("data-repo")
        handlerThread.start()
        val observer = MediaStoreObserver(this, Handler(handlerThread.looper))
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer
        )
        contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer
        )

        // 初始化预加载
        GlobalScope.launch {
            preloadData()
        }
    }

    /**
     * direction 1 keeps only images, 2 keeps only videos, and any other value returns the whole
     * album in the order getAlbumItems gave; a null album yields an empty list.
     */
    override suspend fun getAlbumItemsPage(album: AlbumItem?, direction: Int): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        for (item in getAlbumItems(album)) {
            if (direction == 1) {
                if (item is ImageItem) {
                    items.add(item)
                }
            } else if (direction == 2) {
                if (item is VideoItem) {
                    items.add(item)
                }
            } else {
                items.add(item)
            }
        }
        return items
    }

    /**
     * 比较并且插入数据
     */
    private fun insertSorted(mediaItems: List<MediaItem>) {
        if (preloading) return
        for (item in mediaItems) {
            if (item is ImageItem) {
                // binarySearch returns -(insertion point) - 1 when the item is absent, so -3 means
                // insert at index 2; a non-negative result means an equal item already exists and
                // nothing is added, so duplicates are skipped.
                val index = Collections.binarySearch(images, item, ImageDateComparator)
                if (index < 0) {
                    images.add(-index - 1, item)
                }
            } else if (item is VideoItem) {
                val index = Collections.binarySearch(videos, item, VideoDateComparator)
                if (index < 0) {
                    videos.add(-index - 1, item)
                }
            }
        }
    }

    private fun removeSorted(mediaItems: List<MediaItem>) {
        if (preloading) return
        for (item in mediaItems) {
            if (item is ImageItem) {
                // The search result is only meaningful while the list is ordered consistently with
                // MediaItem.naturalComparator. Items that are not found are left untouched.
                val index = Collections.binarySearch(images, item, MediaItem.naturalComparator)
                if (index >= 0) {
                    images.removeAt(index)
                }
            } else if (item is VideoItem) {
                val index = Collections.binarySearch(videos, item, MediaItem.naturalComparator)
                if (index >= 0) {
                    videos.removeAt(index)
                }
            }
        }
    }

    /**
     * Builds a new processor for each query over the list references held at that moment.
     */
    private fun createMediaQuery(): AlbumDataProcessor {
        return AlbumDataProcessor(images, videos, mediaDao, contentResolver)
    }

    /**
     * Splits by type and ignores anything that is neither an ImageItem nor a VideoItem; an empty
     * batch skips its DAO call.
     */
    private fun insertIntoDatabase(mediaItems: List<MediaItem>) {
        val imageItems = ArrayList<ImageItem>()
        val videoItems = ArrayList<VideoItem>()
        for (item in mediaItems) {
            when (item) {
                is ImageItem -> imageItems.add(item)
                is VideoItem -> videoItems.add(item)
            }
        }
        if (imageItems.isNotEmpty()) {
            mediaDao.insertImages(imageItems)
        }
        if (videoItems.isNotEmpty()) {
            mediaDao.insertVideos(videoItems)
        }
    }

    /**
     * Returns null for a null URI, a missing or non-numeric last segment, or a URI that fits
     * neither pattern. Otherwise the DAO row is returned if present; failing that the single row
     * is queried from the content resolver, stored, added to the cache and returned, and address
     * decoding is started in the background.
     */
    override suspend fun getItemByUri(uri: Uri?): MediaItem? {
        if (uri == null) {
            return null
        }
        val path = uri.lastPathSegment
        val mediaId: Long
        try {
            mediaId = path?.toLong() ?: return null
        } catch (e: NumberFormatException) {
            return null
        }
        // An unmatched URI gives -1 and falls to the else branch.
        return when (uriMatcher.match(uri)) {
            1 -> {
                val image = mediaDao.getImageByMediaId(mediaId)
                if (image != null) {
                    image
                } else {
                    // From Android R on, the selection is_trashed=0 leaves out items in the system
                    // trash, so a trashed image yields null; earlier versions query without a
                    // selection.
                    val cursor = if (GalleryFeatureFlags.isAtLeastR()) contentResolver.query(
                        uri, ImageItem.CREATOR.getProjection(), "is_trashed=?", arrayOf("0"), null
                    ) else contentResolver.query(uri, ImageItem.CREATOR.getProjection(), null, null, null)
                    var result: MediaItem? = null
                    try {
                        // An empty cursor or a row that fromCursor cannot parse leaves result
                        // null; the finally block closes the cursor even if the insert throws.
                        if (cursor != null && cursor.moveToFirst()) {
                            val newImage = ImageItem.CREATOR.fromCursor(cursor, false)
                            if (newImage != null) {
                                mediaDao.insertImage(newImage)
                                decodeAddress()
                                updateItemsCache(listOf(newImage))
                                result = newImage
                            }
                        }
                    } finally {
                        cursor?.close()
                    }
                    result
                }
            }
            2 -> {
                val video = mediaDao.getVideoByMediaId(mediaId)
                if (video != null) {
                    video
                } else {
                    // Same lookup as the image branch, using the video projection and video table.
                    val cursor = if (GalleryFeatureFlags.isAtLeastR()) contentResolver.query(
                        uri, VideoItem.CREATOR.projection, "is_trashed=?", arrayOf("0"), null
                    ) else contentResolver.query(uri, VideoItem.CREATOR.projection, null, null, null)
                    var result: MediaItem? = null
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            val newVideo = VideoItem.CREATOR.fromCursor(cursor, false)
                            if (newVideo != null) {
                                mediaDao.insertVideo(newVideo)
                                decodeAddress()
                                updateItemsCache(listOf(newVideo))
                                result = newVideo
                            }
                        }
                    } finally {
                        cursor?.close()
                    }
                    result
                }
            }
            else -> null
        }
    }

    /**
     * A null album returns an empty list without creating a processor.
     */
    override suspend fun getAlbumItems(album: AlbumItem?): List<MediaItem> {
        return createMediaQuery().getAlbumMediaItems(album ?: return emptyList())
    }

    override suspend fun updateItem(item: MediaItem) {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())
        // Field 1 is Calendar.YEAR. The sort order is bumped only when the date taken falls in the
        // current calendar year; otherwise the item is left unchanged and nothing is written.
        val year = calendar.get(1)
        // item.id is read here as epoch milliseconds.
        calendar.setTimeInMillis(item.id)
        if (calendar.get(1) == year) {
            item.sortOrder = item.sortOrder + 1
            if (item is ImageItem) {
                mediaDao.updateImage(item)
            } else if (item is VideoItem) {
                mediaDao.updateVideo(item)
            }
        }
    }

    /**
     * Both the insert and the notification are skipped during preload, so listeners hear nothing
     * for items added then.
     */
    override fun updateItemsCache(mediaItems: List<MediaItem>) {
        if (preloading) return
        insertSorted(mediaItems)
        listener?.onDataChanged()
    }

    // Resolves addresses of the stored media in the background
    fun decodeAddress() {
        // Fire-and-forget: the caller is not suspended, and each call starts its own coroutine, so
        // repeated calls can run updateLocations side by side.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                async { mediaRefresher.updateLocations() }
            }
        }
    }

    /**
     * Replaces the cached entry at the index found by a natural-order binary search; items not
     * found are ignored, and the listener is still notified even when nothing was replaced.
     */
    override fun notifyItemsChanged(mediaList: List<MediaItem>) {
        if (preloading) return
        for (item in mediaList) {
            if (item is ImageItem) {
                val index = Collections.binarySearch(images, item, MediaItem.naturalComparator)
                if (index >= 0) {
                    images[index] = item
                }
            } else if (item is VideoItem) {
                val index = Collections.binarySearch(videos, item, MediaItem.naturalComparator)
                if (index >= 0) {
                    videos[index] = item
                }
            }
        }
        listener?.onDataChanged()
    }

    /**
     * Reports 0 until the first preload has finished, then the current size of the image list.
     */
    override val itemCount: Int
        get() = if (imagesLoaded) images.size else 0

    /**
     * Reports 0 until the first preload has finished, then the current size of the video list.
     */
    override val trashCount: Int
        get() = if (videosLoaded) videos.size else 0

    /**
     * Example: three calls while a refresh runs set reloadPending once, so exactly one more
     * preload follows; only a run that ends with nothing pending goes on to reloadAll.
     */
    override fun invalidateCache() {
        if (!refreshing) {
            refreshing = true
            GlobalScope.launch {
                preloadData()
                refreshing = false
                if (reloadPending) {
                    reloadPending = false
                    Logger.log("ProcessTimer", "Refresh media store again, because of need to reload.")
                    invalidateCache()
                } else {
                    // reloadAll runs as a child of the refresh coroutine, and its own
                    // databaseSyncing guard drops it if a sync is already in progress.
                    async { reloadAll() }
                }
            }
        } else {
            Logger.log("ProcessTimer", "Now is refreshing media store, ignore it.")
            reloadPending = true
        }
    }

    /**
     * Returns the live video list itself, so later cache edits show through to the caller.
     */
    override suspend fun getAllItems(): List<MediaItem> {
        return videos
    }

    /**
     * For each image or video, finds its featured row by mediaId and clears inRecycleBin; items
     * without a featured row are skipped, and the cache and listener are not touched.
     */
    override suspend fun deleteItems(mediaList: List<MediaItem>) {
        val images = ArrayList<FeaturedImageItem>()
        val videos = ArrayList<FeaturedVideoItem>()
        for (item in mediaList) {
            var mediaItem: MediaItem? = null
            when (item) {
                is ImageItem -> mediaItem = mediaDao.getFeaturedImage(item.mediaId)
                is VideoItem -> mediaItem = mediaDao.getFeaturedVideo(item.mediaId)
            }
            if (mediaItem != null) {
                mediaItem.inRecycleBin = false
                if (mediaItem is FeaturedImageItem) {
                    images.add(mediaItem)
                } else {
                    videos.add(mediaItem as FeaturedVideoItem)
                }
            }
        }
        if (images.isNotEmpty()) {
            mediaDao.updateFeaturedImages(images)
        }
        if (videos.isNotEmpty()) {
            mediaDao.updateFeaturedVideos(videos)
        }
    }

    /**
     * Returns a new merged list sorted by MediaItem.naturalComparator, so callers can modify it
     * without affecting the cache.
     */
    override suspend fun getAllMedia(): List<MediaItem> {
        val mediaList = ArrayList<MediaItem>()
        mediaList.addAll(images)
        mediaList.addAll(videos)
        Collections.sort(mediaList, MediaItem.naturalComparator)
        return mediaList
    }

    /**
     * direction is not read; the result is every hidden image and video from the DAO, merged and
     * sorted in natural order.
     */
    override suspend fun loadItemsPage(direction: Int): List<MediaItem> {
        val images = mediaDao.getHiddenImages()
        val videos = mediaDao.getHiddenVideos()
        val result = ArrayList<MediaItem>()
        result.addAll(images)
        result.addAll(videos)
        result.sortWith(MediaItem.naturalComparator)
        return result
    }

    /**
     * Counts come from the current list sizes; the cover is the first item after a natural-order
     * sort, and stays unset when both lists are empty.
     */
    override suspend fun getCurrentAlbum(): AlbumItem {
        val album = AlbumItem(
            6, "null", "null",
            AtomicInteger(images.size),
            AtomicInteger(videos.size)
        )
        val mediaList = ArrayList<MediaItem>()
        mediaList.addAll(images)
        mediaList.addAll(videos)
        Collections.sort(mediaList, MediaItem.naturalComparator)
        if (mediaList.isNotEmpty()) {
            album.cover = mediaList[0]
        }
        return album
    }

    /**
     * Removal runs before insertion, and the listener is notified once for both steps.
     */
    override fun replaceItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        if (preloading) return
        removeSorted(removeItems)
        insertSorted(addItems)
        listener?.onDataChanged()
    }

    /**
     * Returns the live image list itself rather than a copy.
     */
    override suspend fun getFavoriteItems(): List<MediaItem> {
        return images
    }

    override suspend fun getCurrentItems(): List<MediaItem> {
        val mediaList = ArrayList<MediaItem>()
        mediaList.addAll(images)
        mediaList.addAll(videos)
        Collections.sort(mediaList, MediaItem.naturalComparator)
        return mediaList
    }

    override suspend fun loadRecentItems(count: Int): List<MediaItem> {
        return createMediaQuery().queryMediaItems(count)
    }

    override suspend fun loadItemsByType(type: Int): List<MediaItem> {
        return createMediaQuery().getMediaItemsByType(type)
    }

    override fun removeFromCache(mediaItems: List<MediaItem>) {
        if (preloading) return
        removeSorted(mediaItems)
        listener?.onDataChanged()
    }

    override suspend fun loadAlbumsPage(direction: Int, page: Int): List<AlbumItem> {
        return createMediaQuery().getAlbumsByType(direction, page)
    }

    /**
     * Suggestions are computed from the lists as they are now, so during a preload they may
     * reflect the previous data.
     */
    override suspend fun loadSuggestions(): List<MediaObject> {
        return SuggestionBuilder(images, videos).getSuggestions()
    }

    override suspend fun loadAlbums(): List<SearchResult> {
        return MediaSearcher(images, videos, mediaDao).getAlbums()
    }

    override suspend fun queryAlbums(): List<SearchResult> {
        return FolderGrouper(mediaDao).group()
    }

    /**
     * Collects up to three groups in a fixed order: memories, time groups, then featured. Any
     * builder returning null is left out, so the list can be empty.
     */
    override suspend fun loadAlbumInfos(): List<TimeItem> {
        val list = ArrayList<TimeItem>()
        val memoryList = MemoryMediaList(images, videos)
        val memoryAlbum = memoryList.buildAlbum()
        if (memoryAlbum != null) {
            list.add(memoryAlbum)
        }
        val indexList = TimeGroupBuilder(mediaDao).buildTimeGroups()
        if (indexList != null) {
            list.add(indexList)
        }
        val featuredList = FeaturedGrouper(mediaDao).buildFeatured()
        if (featuredList != null) {
            list.add(featuredList)
        }
        return list
    }

    /**
     * The album key is the String.hashCode of the lowercased path, so "DCIM/Camera" and
     * "dcim/camera" look up the same album.
     */
    override fun findAlbumByName(dirPath: String): AlbumItem? {
        val lowerName = dirPath.lowercase()
        val hashCode = lowerName.hashCode()
        return createMediaQuery().getAlbum(hashCode)
    }

    /**
     * Loads images and videos in parallel on the IO dispatcher, then runs the two transforms in
     * parallel over the new lists; the loaded flags are set only after both transforms finish, and
     * the listener is notified after preloading is cleared.
     */
    private suspend fun preloadData() {
        Logger.log("ProcessTimer", "preloadData ---> start")
        preloading = true
        withContext(Dispatchers.IO) {
            val imageJob = async { loadImagesFromStore() }
            val videoJob = async { loadVideosFromStore() }
            imageJob.await()
            videoJob.await()
            // The transforms start only after both loads have been awaited, so they read the newly
            // assigned lists instead of the old ones.
            val cacheJob = async { imageCacheSync.transform(images) }
            val dbJob = async { imageFeaturedSync.transform(videos) }
            cacheJob.await()
            dbJob.await()
            imagesLoaded = true
            videosLoaded = true
            Logger.log("ProcessTimer", "preloadData ---> memory cache await success")
        }
        Logger.log("ProcessTimer", "preloadData ---> memory cache loaded")
        preloading = false
        listener?.onDataChanged()
    }

    /**
     * Reads the recent image and video rows selected by timeBefore(15) and writes them back
     * through the DAO, then runs imageDbSync and videoFeaturedSync in parallel over the cached
     * lists before notifying the listener.
     */
    override suspend fun reloadAll() {
        if (databaseSyncing) return
        databaseSyncing = true
        Logger.log("ProcessTimer", "preloadData ---> database sync start")
        withContext(Dispatchers.IO) {
            val dateUtils = DateUtils.instance
            val imagesList = mediaDao.getRecentImages(dateUtils.timeBefore(15))
            mediaDao.updateImages(imagesList)
            val videosList = mediaDao.getRecentVideos(dateUtils.timeBefore(15))
            mediaDao.updateVideos(videosList)
            val imageJob = async { imageDbSync.transform(images) }
            val videoJob = async { videoFeaturedSync.transform(videos) }
            imageJob.await()
            videoJob.await()
            Logger.log("ProcessTimer", "preloadData ---> database sync await success")
        }
        Logger.log("ProcessTimer", "preloadData ---> database sync end")
        databaseSyncing = false
        listener?.onDataChanged()
    }

    /**
     * A null cursor leaves the previous list in place; otherwise the field is replaced by a new
     * mutable list and the cursor is closed after parsing.
     */
    private fun loadImagesFromStore() {
        val cursor = MediaStoreQuery.queryImages(contentResolver)
        if (cursor != null) {
            images = MediaStoreQuery.parseImages(cursor).toMutableList()
            cursor.close()
        }
    }

    private fun loadVideosFromStore() {
        val cursor = MediaStoreQuery.queryVideos(contentResolver)
        if (cursor != null) {
            videos = MediaStoreQuery.parseVideos(cursor).toMutableList()
            cursor.close()
        }
    }

    /**
     * The album's items are fetched before the null checks; a null album or name then returns
     * without running the copy task.
     */
    override suspend fun renameAlbum(album: AlbumItem?, name: String?, mediaItems: ProgressCallback?) {
        val items = getAlbumItems(album)
        val task = AlbumCopyTask(album ?: return, name ?: return, contentResolver, this, items, mediaDao, mediaItems)
        task.run()
    }

    override suspend fun moveToAlbum(directoryItem: AlbumItem?, mediaItems: List<MediaItem>, dir: ProgressCallback?) {
        albumSync.copyToAlbum(mediaItems, directoryItem, dir)
    }

    override suspend fun moveToPath(path: String?, mediaItems: List<MediaItem>, dir: ProgressCallback?) {
        albumSync.copyToPath(mediaItems, path, dir)
    }

    /**
     * A null query returns an empty list without building a searcher.
     */
    override suspend fun searchAlbums(query: String?): List<SearchResult> {
        return MediaSearcher(images, videos, mediaDao).search(query ?: return emptyList())
    }

    override suspend fun setFavorite(mediaList: List<MediaItem>, isFavorite: Boolean, target: ProgressCallback?) {
        MediaChangeTask(mediaDao, mediaList, isFavorite, this, target).run()
    }

    override suspend fun groupAlbumItems(album: AlbumItem?, mediaList: List<MediaItem>, priority: ProgressCallback?): MutableList<MutableList<MediaItem>> {
        return groupSync.groupAlbumItems(mediaList, album, priority)
    }

    override suspend fun groupItemsByName(path: String?, mediaList: List<MediaItem>, priority: ProgressCallback?): MutableList<MutableList<MediaItem>> {
        return groupSync.groupPathItems(mediaList, path, priority)
    }

    /**
     * For a featured input, the base row is fetched by mediaId and the input itself becomes the
     * featured entry; for a base input it is the other way round. Base rows are written back
     * unchanged by this method, featured rows are flagged inRecycleBin, and only base items that
     * were found are removed from the cache.
     */
    override suspend fun hideItems(mediaList: List<MediaItem>) {
        val imageTrashList = ArrayList<ImageItem>()
        val videoTrashList = ArrayList<VideoItem>()
        val imageList = ArrayList<FeaturedImageItem>()
        val videoList = ArrayList<FeaturedVideoItem>()
        val mediaSet = ArrayList<MediaItem>()
        for (item in mediaList) {
            var trashItem: MediaItem? = item
            var featuredItem: MediaItem? = null
            when (item) {
                is FeaturedImageItem -> {
                    trashItem = mediaDao.getImage(item.mediaId)
                    featuredItem = item
                }
                is FeaturedVideoItem -> {
                    trashItem = mediaDao.getVideo(item.mediaId)
                    featuredItem = item
                }
                is ImageItem -> featuredItem = mediaDao.getFeaturedImage(item.mediaId)
                is VideoItem -> featuredItem = mediaDao.getFeaturedVideo(item.mediaId)
            }
            if (trashItem != null) {
                when (trashItem) {
                    is ImageItem -> imageTrashList.add(trashItem)
                    is VideoItem -> videoTrashList.add(trashItem)
                }
                mediaSet.add(trashItem)
            }
            if (featuredItem != null) {
                featuredItem.inRecycleBin = true
                if (featuredItem is FeaturedImageItem) {
                    imageList.add(featuredItem)
                } else if (featuredItem is FeaturedVideoItem) {
                    videoList.add(featuredItem)
                }
            }
        }
        if (imageTrashList.isNotEmpty()) {
            mediaDao.updateImages(imageTrashList)
        }
        if (videoTrashList.isNotEmpty()) {
            mediaDao.updateVideos(videoTrashList)
        }
        if (imageList.isNotEmpty()) {
            mediaDao.updateFeaturedImages(imageList)
        }
        if (videoList.isNotEmpty()) {
            mediaDao.updateFeaturedVideos(videoList)
        }
        removeFromCache(mediaSet)
    }

    /**
     * Delegates to mediaFilter; this class keeps no running state of its own for these operations.
     */
    override fun isOperationRunning(target: ProgressCallback?): Boolean {
        return mediaFilter.isRunning(target)
    }

    /**
     * Before clearing the trash, trashed items taken in the previous year are copied into featured
     * entries tagged with that year. Example: 6 such images and 4 such videos reach the threshold
     * of 10 and replace both featured tables, while 9 in total leave them untouched.
     */
    override suspend fun emptyTrash() {
        val imageTrashList = mediaDao.getTrashedImages()
        val videoTrashList = mediaDao.getTrashedVideos()
        val currentYear = DateUtils.instance.format(System.currentTimeMillis())
        val featuredImages = ArrayList<FeaturedImageItem>()
        val featuredVideos = ArrayList<FeaturedVideoItem>()
        if (currentYear != null) {
            // currentYear must be a numeric string, otherwise toInt throws. Only trashed items
            // whose year taken is the year before are kept as featured.
            val previousYear = (currentYear.toInt() - 1).toString()
            for (item in imageTrashList) {
                if (DateUtils.instance.format(item.id) == previousYear) {
                    val featuredItem = FeaturedImageItem(item)
                    featuredItem.featuredPath = previousYear
                    featuredImages.add(featuredItem)
                }
            }
            for (item in videoTrashList) {
                if (DateUtils.instance.format(item.id) == previousYear) {
                    val featuredItem = FeaturedVideoItem(item)
                    featuredItem.featuredPath = previousYear
                    featuredVideos.add(featuredItem)
                }
            }
        }
        if (featuredImages.size + featuredVideos.size >= 10) {
            mediaDao.replaceFeaturedImages(featuredImages)
            mediaDao.replaceFeaturedVideos(featuredVideos)
        }
        // The tables are cleared whether or not featured entries were written, and the in-memory
        // lists are not edited here; only the listener is notified.
        mediaDao.deleteAllImages()
        mediaDao.clearAll()
        listener?.onDataChanged()
    }

    override suspend fun sortItems(mediaList: List<MediaItem>, dir: ProgressCallback?): MutableList<MediaItem> {
        return mediaFilter.sortItems(mediaList, dir)
    }

    /**
     * Whatever the loader reports as copied is inserted into the sorted cache, which also notifies
     * the listener unless a preload is running.
     */
    override suspend fun copyItems(mediaList: List<MediaItem>, target: ProgressCallback?) {
        val copiedItems = mediaStoreLoader.copyItems(mediaList, target)
        updateItemsCache(copiedItems)
    }

    /**
     * Below Android R the filtered results are inserted into the cache here; from R on, this
     * method leaves the cache as it is.
     */
    override suspend fun filterItems(mediaList: List<MediaItem>, dir: ProgressCallback?): MutableList<MediaItem> {
        val resultList = mediaFilter.filterItems(mediaList, dir)
        if (!GalleryFeatureFlags.isAtLeastR()) {
            updateItemsCache(resultList)
        }
        return resultList
    }

    /**
     * Only the items the loader reports as trashed are dropped from the cache, so anything it did
     * not handle stays visible.
     */
    override suspend fun trashItems(mediaList: List<MediaItem>, dir: ProgressCallback?) {
        val trashedItems = mediaStoreLoader.trashItems(mediaList, dir)
        removeFromCache(trashedItems)
    }

    override suspend fun deletePermanently(mediaList: List<MediaItem>, dir: ProgressCallback?) {
        val deletedItems = mediaStoreLoader.deleteItems(mediaList, dir)
        removeFromCache(deletedItems)
    }

    /**
     * True until the first preload has set both loaded flags; later refreshes do not make it true
     * again.
     */
    override val isLoading: Boolean
        get() = !imagesLoaded || !videosLoaded

    /**
     * Delegates to mediaFilter; this method does not touch the cache or notify the listener.
     */
    override suspend fun restoreItems(mediaList: List<MediaItem>) {
        mediaFilter.restoreFiles(mediaList)
    }
}
