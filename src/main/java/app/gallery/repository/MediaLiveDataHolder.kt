package app.gallery.repository

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The list a detail screen pages through and the position it opens at.
 */
object MediaLiveDataHolder {
    val positionLiveData = MutableLiveData<Int>()
    val mediaListLiveData = MutableLiveData<List<MediaItem>>()
    val selectedListLiveData = MutableLiveData<List<MediaItem>>()
}
