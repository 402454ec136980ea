package app.gallery.source.util

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Files of the gallery: the MediaStore relative path of a file, the export of a private or
 * recycled copy back into MediaStore, and the file types the picker accepts.
 */
object MediaFileUtils {

    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")
    private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")

    /** The folder of the file below the external storage root, e.g. "DCIM/Camera", or null. */
    fun relativePath(file: File): String? {
        val root = Environment.getExternalStorageDirectory().absolutePath
        val parent = file.parentFile?.absolutePath ?: return null
        if (!parent.startsWith(root) || parent.length <= root.length) return null
        return parent.substring(root.length + 1)
    }

    fun exportImage(resolver: ContentResolver, source: String, relativePath: String, values: ContentValues): Uri? =
        export(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, source, relativePath, values)

    fun exportVideo(resolver: ContentResolver, source: String, relativePath: String, values: ContentValues): Uri? =
        export(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, source, relativePath, values)

    /**
     * Inserts a new row in the relative path (MediaStore picks the file) and copies the source into
     * it. The row is removed again when the copy fails.
     */
    private fun export(
        resolver: ContentResolver,
        collection: Uri,
        source: String,
        relativePath: String,
        values: ContentValues
    ): Uri? {
        val row = ContentValues(values).apply {
            remove(MediaStore.MediaColumns._ID)
            remove(MediaStore.MediaColumns.BUCKET_ID)
            remove(MediaStore.MediaColumns.DATA)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        val uri = resolver.insert(collection, row) ?: return null
        return try {
            resolver.openOutputStream(uri).use { out ->
                FileInputStream(source).use { input -> input.copyTo(out!!) }
            }
            uri
        } catch (e: IOException) {
            resolver.delete(uri, null, null)
            null
        }
    }

    /** Whether the picker shows the file: an image, or a video when videos are asked for. */
    fun isSupported(file: File, withVideo: Boolean): Boolean {
        val extension = file.extension.lowercase()
        return extension in IMAGE_EXTENSIONS || (withVideo && extension in VIDEO_EXTENSIONS)
    }
}
