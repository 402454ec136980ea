package lib.media.photos.gallery.common.util

import media.gallery.lib.common.app.callback.MediaActionHandler

/** Holds the host app's MediaActionHandler, which the app sets when it starts. */
object GalleryCallbackHelper {
    private var welneNorCallback: MediaActionHandler? = null

    /** This helper once the app has set its handler, else null. */
    @JvmStatic
    fun getProxy(): GalleryCallbackHelper? = if (welneNorCallback != null) this else null

    fun getWelneNorCallback(): MediaActionHandler = welneNorCallback!!

    @JvmStatic
    fun setWelneNorCallback(callback: MediaActionHandler?) {
        welneNorCallback = callback
    }
}
