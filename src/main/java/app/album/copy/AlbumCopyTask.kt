/*
 * Moves a media file into a renamed album folder and records the move in the content provider and
 * the app's media DAO. Each copyToAlbum call copies the file, deletes the source, then inserts a
 * new provider row for the copy or updates the existing row if the insert returns null. Both
 * outcomes append the copy to newItems and the source item to oldItems. commitChanges later
 * reports oldItems as changed and pushes newItems into the data source cache, so it only has work
 * after copyToAlbum calls have filled these lists.
 */
package app.album.copy

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import android.util.Log
import app.gallery.source.MediaDataSource
import app.gallery.source.ProgressCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

class AlbumCopyTask(
    private val mAlbumItem: AlbumItem,
    private val mAlbumName: String,
    private val mContentResolver: ContentResolver,
    private val mDataSourceContract: MediaDataSource,
    mUpdatedMediaItems: List<MediaItem>,
    private val mAppMediaDao: MediaDao,
    callback: ProgressCallback?
) : MediaUpdateTask(mUpdatedMediaItems, callback) {

    /**
     * Copies built by copyToAlbum, with new path, bucket name and ids, later handed to
     * updateItemsCache.
     */
    private val newItems = mutableListOf<MediaItem>()
    /**
     * Source items that were moved, later passed to notifyItemsChanged; an item is added here only
     * together with its copy.
     */
    private val oldItems = mutableListOf<MediaItem>()

    override fun commitChanges() {
        if (oldItems.isNotEmpty()) {
            mDataSourceContract.notifyItemsChanged(oldItems)
        }
        if (newItems.isNotEmpty()) {
            mDataSourceContract.updateItemsCache(newItems)
        }
    }

    /**
     * Nothing happens when the album path or both title fields are null; a null source path
     * returns from the whole method, because let is inline.
     */
    override fun copyToAlbum(mediaItem: MediaItem) {
        mAlbumItem.path?.let { albumPath ->
            val sb = StringBuilder(albumPath)
            (mAlbumItem.title ?: mediaItem.bucketName)?.let {
                // 把路径末尾的相册名替换为新名称
                sb.replace(albumPath.length - it.length, albumPath.length, mAlbumName)
                // Example: album path "/sdcard/DCIM/Trip" with title "Trip" and mAlbumName "Rome"
                // gives "/sdcard/DCIM/Rome"; the file then goes to "/sdcard/DCIM/Rome/" plus the
                // item's file name.
                val destinationPath = sb.toString()
                val srcPath = mediaItem.path ?: return
                val srcFile = File(srcPath)
                val destinationFilePath = destinationPath + File.separator + mediaItem.fileName
                val destinationFile = File(destinationFilePath)
                try {
                    val oldMediaId = mediaItem.mediaId
                    // Copy-then-delete makes this a move; if the copy throws, the source is not
                    // touched.
                    FileUtils.copyFile(srcFile, destinationFile)
                    FileUtils.forceDelete(srcFile)
                    val copyItem = mediaItem.clone()
                    copyItem.bucketName = mAlbumName
                    copyItem.path = destinationFilePath
                    // With _ID and BUCKET_ID removed, the inserted row gets its own id, and the
                    // bucket id is read back from the provider below rather than taken from the
                    // source.
                    val valuesCopy = copyItem.toContentValues().apply {
                        remove(MediaStore.MediaColumns._ID)
                        remove(MediaStore.MediaColumns.BUCKET_ID)
                    }
                    mContentResolver.insert(copyItem.getInsertUri(), valuesCopy)?.also { insertUri ->
                            val newMediaId = ContentUris.parseId(insertUri).toInt()
                            copyItem.mediaId = newMediaId
                            mContentResolver.query(
                                insertUri,
                                arrayOf(MediaStore.MediaColumns.BUCKET_ID),
                                null,
                                null,
                                null
                            )?.also { cursor ->
                                if (cursor.moveToFirst()) {
                                    copyItem.bucketId =
                                        cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                                }
                                cursor.close()
                            }
                            // A new id means a separate row exists for the copy, so the DAO keeps
                            // the source record (updated) and stores the copy; when the ids match,
                            // the copy's DAO record is deleted instead.
                            if (newMediaId != oldMediaId) {
                                when (mediaItem) {
                                    is ImageItem -> {
                                        mAppMediaDao.updateImage(mediaItem)
                                        mAppMediaDao.insertImage(copyItem as ImageItem)
                                    }
                                    is VideoItem -> {
                                        mAppMediaDao.updateVideo(mediaItem)
                                        mAppMediaDao.insertVideo(copyItem as VideoItem)
                                    }
                                }
                            } else {
                                when (mediaItem) {
                                    is ImageItem -> mAppMediaDao.deleteImage(copyItem as ImageItem)
                                    is VideoItem -> mAppMediaDao.deleteVideo(copyItem as VideoItem)
                                }
                            }
                            mediaItem.delete(mContentResolver)

                        } ?: run {
                            // When insert returns null, the row behind the copy's own media URI is
                            // updated with the new values, and its bucket id is re-read the same
                            // way as after an insert.
                            mContentResolver.update(copyItem.getMediaUri()!!, valuesCopy, null, null)
                            mContentResolver.query(
                                copyItem.getMediaUri()!!,
                                arrayOf(MediaStore.MediaColumns.BUCKET_ID),
                                null,
                                null,
                                null
                            )?.also { cursor ->
                                if (cursor.moveToFirst()) {
                                    copyItem.bucketId =
                                        cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                                }
                                cursor.close()
                            }
                            when (mediaItem) {
                                is ImageItem -> mAppMediaDao.deleteImage(copyItem as ImageItem)
                                is VideoItem -> mAppMediaDao.deleteVideo(copyItem as VideoItem)
                            }
                        }

                        // Reached after either branch, so every file whose copy and source
                        // deletion succeeded gets reported by commitChanges.
                        newItems.add(copyItem)
                        oldItems.add(mediaItem)

                } catch (e: IOException) {
                    // Any IOException from the copy or source deletion ends here; the destination
                    // file is removed when it exists, and neither list gets the item.
                    Log.e("IOException", "IOException : ${e.message}")
                    if (destinationFile.exists()) {
                        FileUtils.forceDelete(destinationFile)
                    }
                }
            }
        }
    }
}
