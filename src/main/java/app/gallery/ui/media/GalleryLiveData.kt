package app.gallery.ui.media

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.common.bean.MediaHeader
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeItem

/** The memory the timeline opened: its media, texts, shown index and the header built from them. */
object GalleryLiveData {
    val mediaList = MutableLiveData<List<MediaItem>>()
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val showingIndex = MutableLiveData<Int>()
    val selection = MutableLiveData<TimeItem>()
    val header = MutableLiveData<MediaHeader>()
}
