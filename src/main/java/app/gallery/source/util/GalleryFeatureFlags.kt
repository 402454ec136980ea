package app.gallery.source.util

import android.app.Application
import android.os.Build
import android.os.Environment
import com.example.photos.gallery.source.callback.AppCallbacks
import java.io.File

/**
 * What the gallery may use on this device and where its folders are. The MediaStore trash and
 * the MediaStore exports need both the device and the app's target at Android R or above; below
 * that the gallery keeps its own private and recycle-bin folders.
 */
object GalleryFeatureFlags {

    private var application: Application? = null

    private var callbacks: AppCallbacks? = null

    fun init(app: Application, appCallbacks: AppCallbacks?) {
        application = app
        callbacks = appCallbacks
    }

    /** A shared folder of the external storage, e.g. DCIM. */
    fun publicFolder(type: String): File = File(Environment.getExternalStorageDirectory(), type)

    fun isAtLeastR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    private fun targetsR(): Boolean =
        (application?.applicationInfo?.targetSdkVersion ?: Build.VERSION_CODES.Q) >= Build.VERSION_CODES.R

    fun useSystemTrash(): Boolean = isAtLeastR() && targetsR()

    fun isMediaStoreTrashEnabled(): Boolean = useSystemTrash()

    fun downloadPath(): String =
        publicFolder(Environment.DIRECTORY_DOWNLOADS).path

    fun screenshotPath(): String =
        File(publicFolder(Environment.DIRECTORY_PICTURES), "Screenshots").path

    fun getPrimaryAlbumPath(): String? =
        File(publicFolder(Environment.DIRECTORY_DCIM), "Camera").path

    fun getSecondaryAlbumPath(): String? =
        publicFolder(Environment.DIRECTORY_PICTURES).path

    object FeatureSupport {

        private fun folder(name: String): String =
            File(Environment.getExternalStorageDirectory(), name).apply { mkdirs() }.path

        fun usesMediaStore(): Boolean = useSystemTrash()

        fun isSupported(): Boolean = isMediaStoreTrashEnabled()

        fun isScopedStorage(): Boolean = usesMediaStore()

        fun isEnabled(): Boolean = usesMediaStore()

        fun hiddenDirectory(): String = folder(".welnenor/private")

        fun restoreDirectory(): String = folder(".welnenor/recycle")

        /** Clicks on screenshots are not counted. */
        fun getClickExcludedPath(): String? = screenshotPath()
    }
}
