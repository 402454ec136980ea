/*
 * Exposes gallery data and media operations to the UI. Each request runs in viewModelScope and
 * goes to the shared GalleryRepository singleton. Loaders write their result into one of the
 * LiveData fields. Operations that change media either return nothing, report back through a
 * caller-supplied listener, or stream progress through progressListener into progressData. Most
 * public methods first check repository.isLoading and silently drop the request while it is true;
 * nothing is queued or retried. Several loaders share the same LiveData, so whichever coroutine
 * finishes last decides what observers see.
 */
package app.gallery.picker.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.model.ProgressData
import app.gallery.repository.GalleryRepository
import app.gallery.repository.MediaLiveDataHolder
import app.gallery.source.PinAccountStore
import app.gallery.source.ProgressCallback
import app.ui.callback.MediaSelectionListener
import app.ui.callback.OnMediaListChangeListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeItem
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections

/**
 * Coroutines launched in viewModelScope start on the main dispatcher, so results are assigned with
 * .value directly, and they are cancelled when this ViewModel is cleared.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Passed as the second argument of every loadAlbumsPage call in this class.
         */
        private const val DEFAULT_SIZE = 0
    }

    /**
     * Obtained through getInstance, so every screen using this class shares one repository,
     * including its isLoading flag and counts.
     */
    private val repository: GalleryRepository = GalleryRepository.getInstance(application)

    val timeLineGroups = MutableLiveData<List<MediaObject>>()
    val otherAlbums = MutableLiveData<List<AlbumItem>>()
    val homeAlbums = MutableLiveData<List<AlbumItem>>()
    val searchResults = MutableLiveData<List<SearchResult>>()
    val yearSearchResults = MutableLiveData<List<SearchResult>>()
    val localitySearchResults = MutableLiveData<List<SearchResult>>()
    /**
     * Written by the recycler bin, favorite, private and album-children loaders alike; observers
     * cannot tell which of them produced the current list.
     */
    val mediaItems = MutableLiveData<List<MediaItem>>()
    val timeData = MutableLiveData<List<TimeItem>>()
    /**
     * Fed only by progressListener, which keeps posting the same ProgressData object until the
     * next onProgress replaces it.
     */
    val progressData = MutableLiveData<ProgressData>()
    val mediaItemByUri = MutableLiveData<MediaItem?>()
    val sortedMediaItems = MutableLiveData<List<MediaItem>>()

    fun loadRecyclerBinList(mediaType: Int) {
        // The isLoading flag is read once, at call time; if it is true, nothing is loaded and
        // mediaItems keeps its old value.
        if (repository.isLoading) return
        viewModelScope.launch {
            mediaItems.value = repository.loadRecentItems(mediaType)
        }
    }

    /**
     * A getter without a backing field, so each read asks the repository again rather than
     * returning a cached number.
     */
    val mediaCount get() = repository.trashCount

    fun loadMediaItemByUri(uri: Uri?) {
        if (repository.isLoading) return
        viewModelScope.launch {
            mediaItemByUri.value = repository.getItemByUri(uri)
        }
    }

    // The first argument of loadAlbumsPage selects the album mode.
    fun refreshHomeAlbum() {
        if (repository.isLoading) return
        viewModelScope.launch {
            // Shares homeAlbums with the three refresh methods below; only the mode argument
            // differs, so the last one to finish wins.
            homeAlbums.value = repository.loadAlbumsPage(4, DEFAULT_SIZE)
        }
    }

    fun refreshGallery1Home() {
        if (repository.isLoading) return
        viewModelScope.launch {
            homeAlbums.value = repository.loadAlbumsPage(10, DEFAULT_SIZE)
        }
    }

    fun refreshNoPrivateModeAlbum() {
        if (repository.isLoading) return
        viewModelScope.launch {
            homeAlbums.value = repository.loadAlbumsPage(8, DEFAULT_SIZE)
        }
    }

    fun refreshSimpleModeAlbum() {
        if (repository.isLoading) return
        viewModelScope.launch {
            homeAlbums.value = repository.loadAlbumsPage(6, DEFAULT_SIZE)
        }
    }

    fun loadFavoriteData(mediaType: Int) {
        if (repository.isLoading) return
        viewModelScope.launch {
            mediaItems.value = repository.loadItemsByType(mediaType)
        }
    }

    fun removeAndAddItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>,
    ) {
        // Unlike most methods here, this skips the isLoading check and runs even while the
        // repository is loading.
        viewModelScope.launch { repository.replaceItems(removeItems, addItems) }
    }

    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch { repository.hideItems(mediaItems) }
    }

    /**
     * One listener is handed to every long-running repository operation, so concurrent operations
     * would write into the same ProgressData stream.
     */
    private val progressListener = object : ProgressCallback {
        // Created only by onProgress; if onItemProcessed or onComplete arrives first, accessing it
        // throws UninitializedPropertyAccessException.
        private lateinit var currentProgress: ProgressData
        override fun onProgress(total: Int) {
            currentProgress = ProgressData(total)
            currentProgress.setRunning(true)
            // postValue may be called from any thread. Several posts before the main thread runs
            // can collapse into one delivery. Because the same object is mutated, that delivery
            // still shows the newest state.
            progressData.postValue(currentProgress)
        }

        override fun onItemProcessed(processed: Int) {
            currentProgress.setProgress(processed)
            // After any processed item the object reports running false and completed false until
            // onComplete sets completed to true.
            currentProgress.setRunning(false)
            currentProgress.setCompleted(false)
            progressData.postValue(currentProgress)
        }

        override fun onComplete() {
            currentProgress.setCompleted(true)
            currentProgress.setRunning(false)
            progressData.postValue(currentProgress)
        }
    }

    fun deleteMediaFileInPrivate(mediaItems: List<MediaItem>) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.restoreItems(mediaItems)
        }
    }

    fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        itemChangeListener: MediaSelectionListener,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            // Whatever filterItems returns is what the listener is told was removed; the callback
            // runs on the main thread after the repository call ends.
            val newItems = repository.filterItems(mediaItems, progressListener)
            itemChangeListener.onItemsRemoved(newItems)
        }
    }

    fun viewTimeLineDetail(clickedMedia: MediaItem?) {
        if (repository.isLoading) return
        viewModelScope.launch {
            val newItems = repository.getAllMedia()
            // With a null clickedMedia, positionLiveData keeps its previous value and only the
            // list is replaced.
            clickedMedia?.let {
                val index =
                    Collections.binarySearch(newItems, it, MediaItem.SORTERS.getComparator())
                // A miss returns minus the insertion point minus one, for example -3 for insertion
                // point 2, so any miss opens at position 0.
                if (index >= 0) {
                    MediaLiveDataHolder.positionLiveData.value = index
                } else {
                    MediaLiveDataHolder.positionLiveData.value = 0
                }
            }

            // The position is set before the list, so a list observer that reads positionLiveData
            // already sees the new index.
            MediaLiveDataHolder.mediaListLiveData.value = newItems
        }
    }

    fun dropMedia(mUpdatedMediaItems: MutableList<MediaItem>) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.deletePermanently(mUpdatedMediaItems, progressListener)
        }
    }

    fun generateFeaturedOfYear() {
        val context = getApplication<Application>()
        val helper = PinAccountStore.PreferenceHelper.getInstance(context)
        if (helper.isFeaturedGenerated().not()) {
            // The flag is marked before the coroutine starts, so later calls skip emptyTrash even
            // if this launch is cancelled or fails.
            helper.markFeaturedGenerated()

            viewModelScope.launch { repository.emptyTrash() }
        }
    }

    fun restoreFromRecyclerBin(mUpdatedMediaItems: MutableList<MediaItem>) {
        if (repository.isLoading) return
        viewModelScope.launch { repository.copyItems(mUpdatedMediaItems, progressListener) }
    }

    fun addMediaClickTimes(mediaItem: MediaItem) {
        // No isLoading check, so this update is issued even during a load.
        viewModelScope.launch { repository.updateItem(mediaItem) }
    }

    fun addToFavorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.setFavorite(mUpdatedMediaItems, isAddFavorite, progressListener)
        }
    }

    fun restoreTrashedFeatureItems(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch { repository.deleteItems(mediaItems) }
    }

    fun search(searchText: String) {
        if (repository.isLoading) return
        viewModelScope.launch {
            searchResults.value = repository.searchAlbums(searchText)
        }
    }

    fun renameAlbumAfterAndroidR(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.groupItemsByName(newAlbumName, mediaItems, progressListener)
        }
    }

    fun renameAlbum(
        album: AlbumItem,
        newAlbumName: String,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.renameAlbum(album, newAlbumName, progressListener)
        }
    }

    fun moveToPrivate(
        mediaItems: List<MediaItem>,
        itemChangeListener: MediaSelectionListener,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            // Whatever sortItems returns is passed to onItemsAdded as the items to add back to the
            // caller's list.
            val unmovedItems = repository.sortItems(mediaItems, progressListener)
            itemChangeListener.onItemsAdded(unmovedItems)
        }
    }

    fun copyToAlbum(album: AlbumItem, mediaItems: MutableList<MediaItem>) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.moveToAlbum(album, mediaItems, progressListener)
        }
    }

    fun moveToAlbum(
        album: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        itemChangeListener: MediaSelectionListener,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            val result = repository.groupAlbumItems(album, mediaItems, progressListener)
            // result must hold at least two lists; index 0 and index 1 go to onItemsReplaced in
            // that order.
            itemChangeListener.onItemsReplaced(result[0], result[1])
        }
    }

    /**
     * Also a live getter, but it reads itemCount, not the trashCount used by mediaCount.
     */
    val trashedCount get() = repository.itemCount

    fun confirmMoveMediaToPrivate(
        mediaItems: MutableList<MediaItem>,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.insertItems(mediaItems)
            // removeFromMemory launches a separate coroutine only after insertItems has returned,
            // and that second step ignores isLoading.
            removeFromMemory(mediaItems)
        }
    }

    fun addToMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.updateItemsCache(mediaList)
        }
    }

    fun removeFromMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.notifyItemsChanged(mediaList)
        }
    }

    fun moveMediaToTrash(mUpdatedMediaItems: MutableList<MediaItem>) {
        if (repository.isLoading) return
        viewModelScope.launch {
            repository.trashItems(mUpdatedMediaItems, progressListener)
        }
    }

    fun loadPrivateData(mediaType: Int) {
        if (repository.isLoading) return
        viewModelScope.launch {
            mediaItems.value = repository.loadItemsPage(mediaType)
        }
    }

    fun refreshTimeLine() {
        if (repository.isLoading) return
        viewModelScope.launch {
            timeLineGroups.value = repository.loadSuggestions()
        }
    }

    fun refreshOtherAlbum(mode: Int) {
        if (repository.isLoading) return
        viewModelScope.launch {
            // Same loader as the home refreshes, but with a caller-chosen mode, and it writes
            // otherAlbums instead of homeAlbums.
            otherAlbums.value = repository.loadAlbumsPage(mode, DEFAULT_SIZE)
        }
    }

    fun loadAlbumChildrenList(album: AlbumItem) {
        if (repository.isLoading) return
        viewModelScope.launch {
            mediaItems.value = repository.getAlbumItems(album)
        }
    }

    fun syncData() {
        if (repository.isLoading) return
        // Nothing is stored from this call; observers see new data only after one of the loaders
        // runs again.
        viewModelScope.launch { repository.reloadAll() }
    }

    fun loadAlbumDetail(
        albums: List<AlbumItem>,
        albumDetailCallback: OnMediaListChangeListener,
    ) {
        if (repository.isLoading) return
        viewModelScope.launch {
            val items = ArrayList<MediaItem>()
            // Albums are fetched one after another and concatenated in the given order. An item in
            // two albums appears twice, and an empty albums list still calls back with an empty
            // list.
            for (album in albums) {
                val allAlbumItems = repository.getAlbumItems(album)
                items.addAll(allAlbumItems)
            }
            albumDetailCallback.onMediaListChanged(items)
        }
    }

    fun loadSearchLocalityData() {
        // This loader, loadSearchYearData and loadTimeData skip the isLoading check, so they run
        // even during a load.
        viewModelScope.launch { localitySearchResults.value = repository.queryAlbums() }
    }

    fun loadSearchYearData() {
        viewModelScope.launch { yearSearchResults.value = repository.loadAlbums() }
    }

    fun sortMediaList() {
        if (repository.isLoading) return
        // The list from getCurrentItems is published as is; no ordering is applied in this class.
        viewModelScope.launch { sortedMediaItems.value = repository.getCurrentItems() }
    }

    fun loadTimeData() {
        viewModelScope.launch { timeData.value = repository.loadAlbumInfos() }
    }
}
