package app.album.copy

import android.content.ContentResolver
import android.content.ContentUris
import android.os.Environment
import android.provider.MediaStore
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.IOException

/**
 * Copies a media file into a folder under a free name and registers the copy in MediaStore.
 */
internal object MediaCopier {

    /** An album name without a folder lands in Pictures. */
    fun folderOf(path: String): File =
        File(path).takeIf { it.isAbsolute }
            ?: File(GalleryFeatureFlags.publicFolder(Environment.DIRECTORY_PICTURES), path)

    /** The copy with its new media id, path and bucket, or null when the copy failed. */
    fun copyTo(item: MediaItem, folder: File, resolver: ContentResolver): MediaItem? {
        val source = File(item.path ?: return null)
        val name = item.fileName ?: source.name
        var destination = File(folder, name)
        var i = 1
        while (destination.exists()) {
            destination = File(folder, "${FilenameUtils.getBaseName(name)} ($i).${FilenameUtils.getExtension(name)}")
            i++
        }
        try {
            FileUtils.copyFile(source, destination)
        } catch (e: IOException) {
            return null
        }
        val copy = item.clone()
        copy.path = destination.path
        copy.fileName = destination.name
        copy.bucketName = folder.name
        val values = copy.toContentValues().apply {
            remove(MediaStore.MediaColumns._ID)
            remove(MediaStore.MediaColumns.BUCKET_ID)
        }
        val uri = resolver.insert(copy.getInsertUri(), values)
        if (uri == null) {
            destination.delete()
            return null
        }
        copy.mediaId = ContentUris.parseId(uri).toInt()
        resolver.query(uri, arrayOf(MediaStore.MediaColumns.BUCKET_ID), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                copy.bucketId = cursor.getInt(0)
            }
        }
        return copy
    }
}

/** Writes the item's row, replacing the stored one. */
internal fun MediaDao.store(item: MediaItem) {
    when (item) {
        is ImageItem -> insertImage(item)
        is VideoItem -> insertVideo(item)
    }
}

internal fun MediaDao.remove(item: MediaItem) {
    when (item) {
        is ImageItem -> deleteImage(item)
        is VideoItem -> deleteVideo(item)
    }
}
