/*
 * Groups a fixed list of images and videos into per-bucket albums, and builds the album lists and
 * item lists for several album types, some read from the DAO or MediaStore. The constructor merges
 * both lists into one list sorted by the default comparator. The albumItems getter then walks that
 * list once, creating one AlbumItem per bucket id, filling albumsById and albumChildren, and
 * keeping each bucket's children sorted. Most lookups read albumItems first, so the bucket albums
 * exist before they are used. The album lists add synthetic AlbumItem entries, built from type
 * codes and counts, around the bucket albums, and treat albums whose folder path equals the
 * download or screenshot path separately.
 */
package e.c.b.a.c.j.album

import android.content.ContentResolver
import android.util.SparseArray
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.gallery.source.MediaStoreQuery
import app.gallery.source.util.DateUtils
import app.gallery.source.util.GalleryFeatureFlags
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
import kotlinx.coroutines.runBlocking
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class AlbumDataProcessor(
    private val mImageItems: List<ImageItem>,
    private val mVideoItems: List<VideoItem>,
    private val mAppMediaDao: MediaDao,
    private val mContentResolver: ContentResolver,
) {

    /**
     * Images and then videos from the constructor, re-sorted in init with the default comparator;
     * that order decides which bucket's album comes first in albums and which item starts each
     * bucket.
     */
    private var mediaItems: ArrayList<MediaItem>
    /**
     * Bucket id to album, filled by the albumItems getter; buildAlbums also stores its synthetic
     * albums here keyed by their type value, so getAlbum can return those too.
     */
    private var albumsById: SparseArray<AlbumItem>
    /**
     * Per-bucket child lists, each kept in default-comparator order by binary-search insertion;
     * getAlbumMediaItems reads them.
     */
    private var albumChildren: ArrayListValuedHashMap<Int, MediaItem> = ArrayListValuedHashMap()
    /**
     * Bucket albums in the order their first item appears in mediaItems; stays empty until
     * albumItems is first read.
     */
    private var albums: ArrayList<AlbumItem>

    // Built lazily on first access: one album per bucket, children kept sorted
    private val albumItems: MutableList<AlbumItem>
        get() = runBlocking {
            // The build runs only while albums is empty; with no media it stays empty, and the
            // loop runs again on each access and finds nothing.
            if (albums.size == 0) {
                val count: Int = mediaItems.size
                for (index in 0 until count) {
                    val item = mediaItems[index]
                    val bucketId = item.bucketId
                    // The list that ArrayListValuedHashMap.get returns writes through to the map,
                    // so adding to it creates the bucket's entry on the first insert.
                    val albumChildren = this@AlbumDataProcessor.albumChildren.get(bucketId)
                    var album = albumsById.get(bucketId)
                    if (album == null) {
                        // An album is seeded from the first item of its bucket in sorted order,
                        // which also supplies its dates and id.
                        album = AlbumItem(item).apply {
                            dateAdded = item.dateAdded
                            id = item.id
                            dateModified = item.dateModified
                        }
                        albums.add(album)
                        albumsById.put(bucketId, album)
                    }
                    val foundAt = findIndex(albumChildren, item)
                    // A negative result means the item is not yet present; insert it at its sorted position
                    if (foundAt < 0) {
                        // binarySearch returns -(insertion point) - 1, so foundAt = -3 gives
                        // insertAt = 2; an empty list gives -1 and insertAt 0, which makes the
                        // first item its bucket's cover.
                        val insertAt: Int = Math.abs(foundAt) - 1
                        albumChildren.add(insertAt, item)
                        // A later item becomes the cover only if it sorts ahead of every child
                        // already present.
                        if (insertAt == 0) {
                            album.cover = item
                        }
                        // Counts rise only for newly inserted items; an item that compares equal
                        // to an existing child is neither added nor counted.
                        updateAlbumCounts(album, item)
                    }
                }
            }
            albums
        }

    init {
        this.mediaItems = ArrayList()
        this.albumsById = SparseArray()
        this.albums = ArrayList()
        mediaItems.addAll(mImageItems)
        mediaItems.addAll(mVideoItems)
        Collections.sort(mediaItems, MediaItem.SORTERS.defaultComparator())
    }

    /**
     * A null album, or a MediaItem that is neither an ImageItem nor a VideoItem, leaves the counts
     * unchanged.
     */
    private fun updateAlbumCounts(album: AlbumItem?, media: MediaItem) {
        if (album != null) {
            if (media is ImageItem) {
                album.incrementImageCount()
            } else if (media is VideoItem) {
                album.incrementVideoCount()
            }
        }
    }

    /**
     * Reading albumItems first forces the bucket build so albumsById is filled; with no media at
     * all the result is null.
     */
    fun getAlbum(id: Int): AlbumItem? {
        if (albumItems.size > 0) {
            return albumsById.get(id)
        }
        return null
    }

    /**
     * Returns the processor's own lists rather than copies, so a caller that changes them changes
     * later results. Types 1 and 6 get every merged item, type 2 gets the video list as passed to
     * the constructor, and any other type gets the children stored under the album's type value.
     * An empty ArrayList comes back when there are no albums.
     */
    fun getAlbumMediaItems(albumItem: AlbumItem): List<MediaItem> {
        if (albumItems.size > 0) {
            val type = albumItem.type
            if (type == 1 || type == 6) {
                return mediaItems
            }
            return if (type == 2) {
                mVideoItems
            } else albumChildren.get(albumItem.type) as MutableList<MediaItem>
        }
        return ArrayList()
    }

    /**
     * Reads fresh from the DAO rather than from the constructor lists: type 2 skips images, type 1
     * skips videos, and any other value loads both, merged and sorted with the default comparator.
     */
    fun getMediaItemsByType(type: Int): List<MediaItem> {
        val allImagesSorted: List<ImageItem>
        val emptyImages: List<ImageItem> = emptyList()
        val emptyVideos: List<VideoItem> = emptyList()
        val arrayList = ArrayList<MediaItem>()
        allImagesSorted = if (type != 2) mAppMediaDao.getAllImagesSorted() else emptyImages
        val videoList: List<VideoItem> = if (type != 1) mAppMediaDao.getVideoList() else emptyVideos
        arrayList.addAll(allImagesSorted)
        arrayList.addAll(videoList)
        Collections.sort(arrayList, MediaItem.SORTERS.defaultComparator())
        return arrayList
    }

    /**
     * Same type filtering as getMediaItemsByType, but the source depends on
     * GalleryFeatureFlags.useSystemTrash. When it is true, trashed items come from MediaStore
     * through the content resolver; otherwise the DAO is queried by bucket with the cutoff
     * DateUtils.daysAgo(15). Both branches sort the merged result with the default comparator.
     */
    fun queryMediaItems(type: Int): List<MediaItem> {
        val arrayList = ArrayList<MediaItem>()
        if (GalleryFeatureFlags.useSystemTrash()) {
            if (type != 2) {
                arrayList.addAll(MediaStoreQuery.getTrashedImages(mContentResolver))
            }
            if (type != 1) {
                arrayList.addAll(MediaStoreQuery.getTrashedVideos(mContentResolver))
            }
            Collections.sort(arrayList, MediaItem.SORTERS.defaultComparator())
        } else {
            val recentlyDeletedImages: List<ImageItem> = emptyList()
            val recentlyDeletedVideos: List<VideoItem> = emptyList()
            var images: List<ImageItem> = recentlyDeletedImages
            if (type != 2) {
                images = mAppMediaDao.getImagesByBucket(DateUtils.daysAgo(15))
            }
            var videos: List<VideoItem> = recentlyDeletedVideos
            if (type != 1) {
                videos = mAppMediaDao.getVideosByBucket(DateUtils.daysAgo(15))
            }
            arrayList.addAll(images)
            arrayList.addAll(videos)
            Collections.sort(arrayList, MediaItem.SORTERS.defaultComparator())
        }
        return arrayList
    }

    /**
     * Dispatches on type to one of the list builders, and any value outside 0 to 10 yields an
     * empty list; type 3 returns the bucket album list itself, not a copy.
     */
    fun getAlbumsByType(type: Int, subType: Int): List<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        when (type) {
            0 -> return buildAlbums(false, true)
            1 -> return getTopAlbums()
            2 -> return getExtraAlbums()
            3 -> return albumItems
            4 -> return buildPrimaryAlbums(false)
            5 -> return getOverflowAlbums(false)
            6 -> return buildPrimaryAlbums(true)
            7 -> return getOverflowAlbums(true)
            8 -> return buildFilteredAlbums(true)
            9 -> return getOverflowAlbums(true)
            10 -> return buildSystemAlbum()
            else -> return arrayList
        }
    }

    /**
     * Appends to the filtered list, which is built without the type-4 entry, one type-9 AlbumItem.
     * Its first count is the trashed image and video total, and its second is the DAO's total
     * image and video count.
     */
    private fun buildSystemAlbum(): MutableList<AlbumItem> {
        val list = buildFilteredAlbums(false)
        val feature = GalleryFeatureFlags
        // A null MediaStore cursor counts as 0, and use closes the cursor once its count is read.
        val imageCount = if (feature.useSystemTrash()) {
            val queryTrashedImages = MediaStoreQuery.queryTrashedImages(mContentResolver)
            queryTrashedImages?.use { it.count } ?: 0
        } else {
            mAppMediaDao.countImagesSince(DateUtils.daysAgo(15))
        }
        val videoCount = if (feature.useSystemTrash()) {
            val queryTrashedVideos = MediaStoreQuery.queryTrashedVideos(mContentResolver)
            queryTrashedVideos?.use { it.count } ?: 0
        } else {
            mAppMediaDao.countVideosSince(DateUtils.daysAgo(15))
        }
        list.add(AlbumItem(9, null, null, AtomicInteger(imageCount + videoCount), AtomicInteger(mAppMediaDao.countImages() + mAppMediaDao.countVideoItems())))
        return list
    }

    /**
     * Takes the first five bucket albums whose folder path is neither the download nor the
     * screenshot path. If any remain, one type-5 entry named after the first leftover stands for
     * them all, so eight eligible albums give five albums plus that entry.
     */
    private fun getTopAlbums(): MutableList<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        val leftoverAlbums = ArrayList<AlbumItem>()
        val count = albumItems.size
        var taken = 0
        for (index in 0 until count) {
            val albumItems = this.albumItems
            val item = albumItems[index]
            val folderPath = item.folderPath
            // A null folder path always counts as eligible.
            if (folderPath == null || !(folderPath == GalleryFeatureFlags.downloadPath() || folderPath == GalleryFeatureFlags.screenshotPath())) {
                if (taken < 5) {
                    taken++
                    arrayList.add(item)
                } else {
                    leftoverAlbums.add(item)
                }
            }
        }
        if (leftoverAlbums.size > 0) {
            val firstLeftover = leftoverAlbums.get(0)
            arrayList.add(AlbumItem(5, firstLeftover.name2, "null", AtomicInteger(0), AtomicInteger(0)))
        }
        return arrayList
    }

    /**
     * Skips the same first five eligible albums that getTopAlbums takes and returns the rest, so
     * twelve eligible albums give seven.
     */
    private fun getExtraAlbums(): MutableList<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        val count = albumItems.size
        var skipped = 0
        for (index in 0 until count) {
            val albumItems = this.albumItems
            val album = albumItems[index]
            val folderPath = album.folderPath
            if (folderPath == null || !(folderPath == GalleryFeatureFlags.downloadPath() || folderPath == GalleryFeatureFlags.screenshotPath())) {
                if (skipped < 5) {
                    skipped++
                } else {
                    arrayList.add(album)
                }
            }
        }
        return arrayList
    }

    /**
     * Like getExtraAlbums, but the limit is five when compact and four otherwise; with nine
     * eligible albums it returns four or five.
     */
    private fun getOverflowAlbums(compact: Boolean): MutableList<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        val count = albumItems.size
        val max = if (compact) 5 else 4
        var skipped = 0
        for (index in 0 until count) {
            val albumItems = this.albumItems
            val album = albumItems[index]
            val folderPath = album.folderPath
            if (folderPath == null || !(folderPath == GalleryFeatureFlags.downloadPath() || folderPath == GalleryFeatureFlags.screenshotPath())) {
                if (skipped < max) {
                    skipped++
                } else {
                    arrayList.add(album)
                }
            }
        }
        return arrayList
    }

    /**
     * Builds the list in three parts: albums from buildAlbums (with the type-4 entry only when
     * withTrash), a type-7 AlbumItem with zero counts, and then buildAlbumList(true), which adds
     * no type-8 entry.
     */
    private fun buildFilteredAlbums(withTrash: Boolean): MutableList<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        list.addAll(buildAlbums(false, withTrash))
        list.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
        list.addAll(buildAlbumList(true))
        return list
    }

    /**
     * Same layout as buildFilteredAlbums, but compact is passed to both builders and the type-4
     * entry is always requested; compact true drops the type-3, type-4 and type-8 entries.
     */
    private fun buildPrimaryAlbums(compact: Boolean): MutableList<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        list.addAll(buildAlbums(compact, true))
        list.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
        list.addAll(buildAlbumList(compact))
        return list
    }

    /**
     * Keeps the first four eligible albums, or five when compact, in order. For example,
     * non-compact with six eligible albums gives four albums plus one type-5 entry, while five
     * eligible gives all five, because a single leftover is kept as is.
     */
    private fun buildAlbumList(compact: Boolean): MutableList<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        val leftoverAlbums = ArrayList<AlbumItem>()
        val count = albumItems.size
        val max = if (compact) 5 else 4
        var taken = 0
        for (index in 0 until count) {
            val albumItems = albumItems
            val album = albumItems[index]
            val folderPath = album.folderPath
            if (folderPath == null || !(folderPath == GalleryFeatureFlags.downloadPath() || folderPath == GalleryFeatureFlags.screenshotPath())) {
                if (taken < max) {
                    taken++
                    arrayList.add(album)
                } else {
                    leftoverAlbums.add(album)
                }
            }
        }
        // A single leftover album is shown as is, several are folded into one entry
        if (leftoverAlbums.size == 1) {
            arrayList.add(leftoverAlbums.get(0))
        } else if (leftoverAlbums.size > 1) {
            val firstLeftover = leftoverAlbums.get(0)
            arrayList.add(AlbumItem(5, firstLeftover.name2, "null", AtomicInteger(0), AtomicInteger(0)))
        }
        // The type-8 entry carries the DAO's total image and video counts.
        if (!compact) {
            arrayList.add(AlbumItem(8, "null", "null", AtomicInteger(mAppMediaDao.countImages()), AtomicInteger(mAppMediaDao.countVideoItems())))
        }

        return arrayList
    }

    /**
     * Builds the result in order: a type-1 album covering all merged items, whose cover is the
     * first sorted item, then a type-2 album when there are videos, then the download and
     * screenshot albums if found. Unless withoutExtras is set, it then adds a type-3 album built
     * from DAO images and videos and, when withTrash is set, a type-4 album with trashed counts.
     * With no merged media, only the DAO entries can appear.
     */
    private fun buildAlbums(withoutExtras: Boolean, withTrash: Boolean): MutableList<AlbumItem> {
        val arrayList = ArrayList<AlbumItem>()
        if (mediaItems.isNotEmpty()) {
            val allMediaAlbum = AlbumItem(1, "null", "null", AtomicInteger(mImageItems.size), AtomicInteger(mVideoItems.size))
            allMediaAlbum.cover = mediaItems[0]
            arrayList.add(0, allMediaAlbum)
            // Stored under their type value in albumsById, the same map that holds bucket ids.
            albumsById.put(allMediaAlbum.type, allMediaAlbum)
            if (mVideoItems.size > 0) {
                val videoAlbum = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(mVideoItems.size))
                // The cover is the first video as passed in, not the first in sorted order.
                videoAlbum.cover = mVideoItems[0]
                arrayList.add(1, videoAlbum)
                albumsById.put(videoAlbum.type, videoAlbum)
            }
            val albumItems = albumItems
            val size = albumItems.size
            var featureAlbumDownloads: AlbumItem? = null
            var featureAlbumScreenshots: AlbumItem? = null
            // If several albums share a path, the last one scanned is kept.
            for (index in 0 until size) {
                val album = albumItems[index]
                val folderPath = album.folderPath
                if (folderPath != null && folderPath == GalleryFeatureFlags.downloadPath()) {
                    featureAlbumDownloads = album
                } else if (folderPath != null && folderPath == GalleryFeatureFlags.screenshotPath()) {
                    featureAlbumScreenshots = album
                }
            }
            if (featureAlbumDownloads != null) {
                arrayList.add(featureAlbumDownloads)
            }
            if (featureAlbumScreenshots != null) {
                arrayList.add(featureAlbumScreenshots)
            }
        }
        if (!withoutExtras) {
            val allImagesSorted: List<ImageItem> = mAppMediaDao.getAllImagesSorted()
            val allVideos = mAppMediaDao.getVideoList()
            val albumItem = AlbumItem(3, "null", "null", AtomicInteger(allImagesSorted.size), AtomicInteger(allVideos.size))
            val temp = ArrayList<MediaItem>()
            temp.addAll(allImagesSorted)
            temp.addAll(allVideos)
            Collections.sort(temp, MediaItem.SORTERS.defaultComparator())
            // The type-3 album keeps no cover when the DAO returns no items.
            if (!temp.isEmpty()) {
                albumItem.cover = temp[0]
            }
            arrayList.add(albumItem)
            if (withTrash) {
                val feature = GalleryFeatureFlags
                val imageCount = if (feature.useSystemTrash()) {
                    val queryTrashedImages = MediaStoreQuery.queryTrashedImages(mContentResolver)
                    queryTrashedImages?.use { it.count } ?: 0
                } else {
                    mAppMediaDao.countImagesSince(DateUtils.daysAgo(15))
                }
                val videoCount = if (feature.useSystemTrash()) {
                    val queryTrashedVideos = MediaStoreQuery.queryTrashedVideos(mContentResolver)
                    queryTrashedVideos?.use { it.count } ?: 0
                } else {
                    mAppMediaDao.countVideosSince(DateUtils.daysAgo(15))
                }
                arrayList.add(AlbumItem(4, "null", "null", AtomicInteger(imageCount), AtomicInteger(videoCount)))
            }
        }

        return arrayList
    }

    /**
     * Relies on result being sorted by the same comparator; returns the index when found, and
     * otherwise -(insertion point) - 1.
     */
    private fun findIndex(result: List<out MediaItem>, media: MediaItem): Int = Collections.binarySearch(result, media, MediaItem.SORTERS.defaultComparator())
}
