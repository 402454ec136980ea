/*
 * Loads albums and media through a shared repository and publishes the results into three LiveData
 * holders that the picker screen can observe, and starts copy and move jobs on the repository.
 * Every public method first checks repository.isLoading and returns at once if it is set, so calls
 * made during a load are dropped rather than queued. Otherwise the work runs in viewModelScope,
 * whose main-thread dispatcher allows assigning value directly. getAlbumChildrenList and
 * getSelectListData both write selectedMedia, so whichever coroutine finishes last decides what
 * observers see.
 */
package app.gallery.picker.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.repository.GalleryRepository
import app.gallery.source.ProgressCallback
import app.gallery.source.util.GalleryFeatureFlags
import app.gallery.source.util.MediaFileUtils
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import kotlinx.coroutines.launch

class PickerViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GalleryRepository.getInstance(application)
    val albums = MutableLiveData<List<AlbumItem>>()
    val selectedMedia = MutableLiveData<List<MediaItem>>()
    /**
     * Filled by getPopAlbumList with the repository's current album first, followed by the loaded
     * albums that pass the media-type filter.
     */
    val popAlbums = MutableLiveData<List<AlbumItem>>()

    fun copy2NewAlbum(
        albumName: String,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            repository.moveToPath(albumName, mediaItems, onProgressUpdateListener)
        }
    }

    fun getAlbumChildrenList(albumItem: AlbumItem, mediaType: Int) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            val data = repository.getAlbumItemsPage(albumItem, mediaType)
            selectedMedia.value = data
        }
    }

    fun getAlbumData(albumMode: Int, mediaType: Int, supportMovies: Boolean) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            val data = repository.loadAlbumsPage(albumMode, mediaType)
            val tempList = mutableListOf<AlbumItem>()
            // Only when this flag is on are albums filtered, and in that branch an album with a
            // null path is dropped; with the flag off every loaded album is kept, null paths
            // included.
            if (GalleryFeatureFlags.FeatureSupport.isEnabled()) {
                // Keep only albums whose path points to a supported file
                for (item in data) {
                    val path = item.path
                    if (path != null) {
                        val file = File(path)
                        if (MediaFileUtils.isSupported(file, supportMovies)) {
                            tempList.add(item)
                        }
                    }
                }
            } else {
                tempList.addAll(data)
            }
            albums.value = tempList
        }
    }

    fun getPopAlbumList(mediaType: Int, supportMovies: Boolean) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            // Always uses album mode 3 here, whatever the caller wants, and needs the repository
            // to already hold a current album, because the !! on the next line throws if it does
            // not.
            val data = repository.loadAlbumsPage(3, mediaType)
            val currentAlbumItem = repository.getCurrentAlbum()!!
            val tempList = mutableListOf<AlbumItem>()
            // Type 1 keeps albums with images and type 2 keeps albums with videos. For example,
            // with type 1, a current album with imageCount 0, and loaded albums A (3 images) and B
            // (0 images), the result is [A].
            if (mediaType == 1) {
                if (currentAlbumItem.imageCount > 0) {
                    tempList.add(currentAlbumItem)
                }
                var i = 0
                val dataSize: Int = data.size
                while (i < dataSize) {
                    if (data[i].imageCount > 0) {
                        tempList.add(data[i])
                    }
                    i++
                }
            } else if (mediaType == 2) {
                if (currentAlbumItem.videoCount > 0) {
                    tempList.add(currentAlbumItem)
                }
                var i = 0
                val dataSize: Int = data.size
                while (i < dataSize) {
                    if (data[i].videoCount > 0) {
                        tempList.add(data[i])
                    }
                    i++
                }
            } else {
                // For any other type, the current album is added with no count check, followed by
                // every loaded album.
                tempList.add(currentAlbumItem)
                tempList.addAll(data)
            }
            popAlbums.value = tempList
        }
    }

    fun getSelectListData(mediaType: Int) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            // Here type 1 selects the favorite items, and any other value selects all items.
            val data = if (mediaType == 1)
                repository.getFavoriteItems()
            else repository.getAllItems()
            selectedMedia.value = data
        }
    }

    fun move2NewAlbum(
        albumName: String,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        if (repository.isLoading) {
            return
        }
        viewModelScope.launch {
            // The result is indexed at 0 and 1, so it must hold at least two entries. Both are
            // then passed to replaceItems only after the grouping has finished.
            val pair = repository.groupItemsByName(albumName, mediaItems, onProgressUpdateListener)
            repository.replaceItems(
                pair[0],
                pair[1]
            )
        }
    }
}
