/*
 * Holds one shared object that exposes a gallery album as LiveData and launches the gallery's
 * detail and picker screens. observeAlbumItem loads the album for a folder path on a background
 * coroutine and registers a Room invalidation observer on the image and video tables. On each
 * later change the observer either recomputes the cached album from the DAO or, if none is cached,
 * queries it again, and it posts the result to the same LiveData. The launch helpers check storage
 * permission first and return whether they started anything.
 */
package welnenor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.InvalidationTracker
import app.gallery.repository.GalleryRepository
import photos.util.StoragePermissions
import app.gallery.source.ProgressCallback
import com.example.photos.gallery.source.callback.AppCallbacks
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorSelectActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class WelneNor private constructor() {

    /**
     * Cached album from the last load or recompute; it is null until the first query finishes, and
     * null again after a recompute finds the album empty.
     */
    private var albumItem: AlbumItem? = null
    /**
     * One LiveData is reused by every observeAlbumItem call, so all callers see the album for the
     * most recent path.
     */
    private val albumItemLiveData: MutableLiveData<AlbumItem> = MutableLiveData()
    /**
     * Holds the observer added by the latest observeAlbumItem call so that the next call can
     * remove it before adding its own.
     */
    private var invalidationObserver: InvalidationTracker.Observer? = null

    fun observeAlbumItem(context: Context, dirPath: String): LiveData<AlbumItem> {
        val appContext = context.applicationContext
        val database = GalleryRepository.getInstance(appContext).database
        val mediaDao = database.getMediaDao()
        // Watches the ImageItem and VideoItem tables; Room calls onInvalidated after writes to
        // either table.
        val invalidationObserver = object : InvalidationTracker.Observer(
            arrayOf("ImageItem", "VideoItem")
        ) {
            override fun onInvalidated(tables: Set<String>) {
                // When an album is cached, its counts and cover are recomputed in place. Otherwise
                // the album is looked up again by path, for example when the first query has not
                // finished yet or found nothing.
                albumItem?.let {
                    computeAlbumItem(albumItem, mediaDao)
                } ?: GlobalScope.launch {
                    albumItem = queryAlbumItem(appContext, dirPath)
                    albumItemLiveData.postValue(albumItem)
                }
            }
        }

        // Removing the previous observer keeps only one active. Without this step, each call would
        // leave behind an observer that keeps posting results for an older path into the shared
        // LiveData.
        this.invalidationObserver?.let { database.invalidationTracker.removeObserver(it) }
        database.invalidationTracker.addObserver(invalidationObserver)
        this.invalidationObserver = invalidationObserver
        // The first load runs off the main thread, so it uses postValue; the returned LiveData
        // holds no value until this load completes.
        GlobalScope.launch {
            albumItem = queryAlbumItem(context, dirPath)
            albumItemLiveData.postValue(albumItem)
        }
        return albumItemLiveData
    }

    /**
     * Rebuilds the album from the DAO and posts it only when the cover or the item count changed;
     * it does nothing if either argument is null.
     */
    private fun computeAlbumItem(albumItem: AlbumItem?, dao: MediaDao?) {
        albumItem?.let { item ->
            dao?.let { mediaDao ->
                val type = item.type
                val imageItems = mediaDao.getImagesInFolder(type)
                val videoItems = mediaDao.getVideosInFolder(type)
                // Merges images and videos and sorts them with MediaItem.SORTERS, so the first
                // element becomes the candidate cover.
                val list = ArrayList<MediaItem>().apply {
                    addAll(imageItems)
                    addAll(videoItems)
                    Collections.sort(this, MediaItem.SORTERS.comparator())
                }

                val oldTotalImage = item.totalCount
                val totalImage = list.size

                // Refresh when the cover changed or the item count differs
                var shouldUpdate = true
                var coverItem: MediaItem? = null
                if (list.size > 0) {
                    coverItem = list[0]
                    if (coverItem == item.cover) {
                        shouldUpdate = oldTotalImage != totalImage
                    }
                } else {
                    shouldUpdate = oldTotalImage != totalImage
                }

                if (shouldUpdate) {
                    // A new AlbumItem is built with separate image and video counts. An empty
                    // result sets the cached album to null, so the next invalidation takes the
                    // repository lookup path.
                    this.albumItem = if (totalImage > 0) {
                        AlbumItem(
                            item.type, item.title, item.path,
                            AtomicInteger(imageItems.size),
                            AtomicInteger(videoItems.size)
                        ).also {
                            coverItem?.let { it1 -> it.cover = it1 }
                        }
                    } else {
                        null
                    }
                    albumItemLiveData.postValue(this.albumItem)
                }
            }
        }
    }

    /**
     * Initializes the feature flags, passing the application as callbacks only when it implements
     * AppCallbacks, and then creates the repository instance.
     */
    fun initialize(app: Application) {
        if (app is AppCallbacks) {
            GalleryFeatureFlags.init(app, app)
        } else {
            GalleryFeatureFlags.init(app, null)
        }
        GalleryRepository.getInstance(app)
    }

    companion object {

        /**
         * Lazily created singleton; obtainInstance is synchronized, so concurrent first calls
         * still create only one instance.
         */
        private var instance: WelneNor? = null

        @JvmStatic
        @Synchronized
        fun obtainInstance(): WelneNor {
            if (instance == null) {
                instance = WelneNor()
            }
            return instance!!
        }

        /**
         * Resolves the album by passing dirPath to the repository's findAlbumByName, always
         * through the application context.
         */
        private fun queryAlbumItem(context: Context, dirPath: String): AlbumItem? {
            val applicationContext = context.applicationContext
            return GalleryRepository.getInstance(applicationContext).findAlbumByName(dirPath)
        }


        /**
         * Packs the arguments into a nested Bundle under the "args" extra. The action and album
         * are added only when they are non-null, and the shared-element animation flag is always
         * false.
         */
        private fun startDetailActivity(
            context: Context, uri: Uri, action: String?, albumItem: AlbumItem?, isContain: Boolean
        ) {
            val intent = Intent(context, GalleryDetailActivity::class.java)
            val bundle = Bundle()
            intent.data = uri
            action?.apply {
                bundle.putString("args-intent-action", this)
            }
            albumItem?.apply {
                bundle.putParcelable("args-album-item", this)
            }
            bundle.putBoolean("args-contain-share-animator", false)
            bundle.putBoolean("args-contain-private", isContain)
            intent.putExtra("args", bundle)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openDetailIfPermitted(context: Context, uri: Uri, dirPath: String?): Boolean {
            val hasStoragePermissions = StoragePermissions.hasStoragePermissions(context)
            if (hasStoragePermissions) {
                startDetailActivity(
                    context,
                    uri,
                    "welnenor.intent.action.Go2DetailNoPri",
                    dirPath?.run {
                        queryAlbumItem(context, this)
                    },
                    false
                )
            }
            return hasStoragePermissions
        }

        @JvmStatic
        fun restoreAllPrivateAlbum(context: Context, callback: ProgressCallback?) {
            val hasStoragePermissions = StoragePermissions.hasStoragePermissions(context)
            if (hasStoragePermissions) {
                val dao =
                    GalleryRepository.getInstance(context.applicationContext).database.getMediaDao()
                dao?.let {
                    GlobalScope.launch {
                        val images = it.countImages() + it.countVideoItems()
                        if (images > 0) {
                            GalleryRepository.getInstance(context.applicationContext)
                                .isOperationRunning(callback)
                        }
                    }
                }
            }

        }

        @JvmStatic
        fun startSelectActivity(
            activity: Activity, requestCode: Int, mediaType: Int,
            minPicked: Int, maxPicked: Int, isContain4k: Boolean,
        ): Boolean {
            val hasStoragePermissions = StoragePermissions.hasStoragePermissions(activity)
            if (hasStoragePermissions) {
                val intent = Intent(activity, WelneNorSelectActivity::class.java)
                intent.action = "welnenor.intent.action.SELECT"
                val bundle = Bundle()
                bundle.putInt("key-media-type", mediaType)
                bundle.putInt("key-max-picked", maxPicked)
                bundle.putInt("key-min-picked", minPicked)
                bundle.putBoolean("key-video-contain-4k", isContain4k)
                intent.putExtras(bundle)
                activity.startActivityForResult(intent, requestCode)
            }
            return hasStoragePermissions
        }

        @JvmStatic
        fun startSelectActivityForFragment(
            fragment: Fragment, requestCode: Int, mediaType: Int,
            minPicked: Int, maxPicked: Int, isContain4k: Boolean,
        ): Boolean {
            val requireContext = fragment.requireContext()
            val hasStoragePermissions = StoragePermissions.hasStoragePermissions(requireContext)
            if (hasStoragePermissions) {
                val intent = Intent(requireContext, WelneNorSelectActivity::class.java)
                intent.action = "welnenor.intent.action.SELECT"
                val bundle = Bundle()
                bundle.putInt("key-media-type", mediaType)
                bundle.putInt("key-max-picked", maxPicked)
                bundle.putInt("key-min-picked", minPicked)
                bundle.putBoolean("key-video-contain-4k", isContain4k)
                intent.putExtras(bundle)
                fragment.startActivityForResult(intent, requestCode)
            }
            return hasStoragePermissions
        }

    }

}
