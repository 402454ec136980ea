package app.ui.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * A lambda can be passed.
 */
fun interface OnMediaListChangeListener {
    fun onMediaListChanged(mediaList: List<MediaItem>)
}
