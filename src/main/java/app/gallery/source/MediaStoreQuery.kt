/*
 * Reads images and videos from MediaStore in two forms. For normal items, a query function returns
 * a cursor and a parse function reads it. For trashed items, a get function runs the query and
 * reads the cursor in one step. Normal parsing drops items whose file path is missing on disk and
 * re-sorts the result with the app's sort comparator; trashed reading does neither.
 */
package app.gallery.source

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File

object MediaStoreQuery {

    /** ========= 普通照片 ========= **/
    fun queryImages(contentResolver: ContentResolver): Cursor? =
        try {
            // Rows come back newest first by date taken, with _ID descending as the tiebreak so
            // equal dates keep a stable order; any exception yields null instead of a cursor.
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageItem.CREATOR.getProjection(),
                null,
                null,
                "${MediaStore.Images.Media.DATE_TAKEN} DESC, ${MediaStore.Images.Media._ID} DESC" // 稳定
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Reads from the cursor's current position to its end and does not close it, so the caller
     * owns the cursor.
     */
    fun parseImages(cursor: Cursor): List<ImageItem> =
        buildList {
            while (cursor.moveToNext()) {
                ImageItem.CREATOR.fromCursor(cursor)?.let { item ->
                    val path = item.path
                    if (path != null && File(path).exists()) {
                        add(item)
                    }
                }
            }
            // The final order comes from this comparator, not from the SQL sort order of the
            // query.
            sortWith(MediaItem.SORTERS.getSortComparator())
        }

    /** ========= 回收站照片 ========= **/
    fun queryTrashedImages(contentResolver: ContentResolver): Cursor? {
        val queryArgs = Bundle().apply {
            // MATCH_ONLY limits results to trashed rows; this query-args form needs Android 11 or
            // later.
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }
        // This query is not wrapped in try, so a failing query throws to the caller instead of
        // returning null.
        return contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ImageItem.CREATOR.getProjection(),
            queryArgs,
            null
        )
    }

    fun getTrashedImages(contentResolver: ContentResolver): List<ImageItem> = buildList {
        val cursor = queryTrashedImages(contentResolver)
        // use closes the cursor afterwards; a null cursor gives an empty list.
        cursor?.use { c ->
            while (c.moveToNext()) {
                ImageItem.CREATOR.fromCursor(c, true)?.let { add(it) }
            }
        }
    }

    /** ========= 回收站视频 ========= **/
    fun queryTrashedVideos(contentResolver: ContentResolver): Cursor? {
        val queryArgs = Bundle().apply {
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }
        return contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            VideoItem.CREATOR.projection,
            queryArgs,
            null
        )
    }

    fun getTrashedVideos(contentResolver: ContentResolver): List<VideoItem> = buildList {
        val cursor = queryTrashedVideos(contentResolver)
        cursor?.use { c ->
            while (c.moveToNext()) {
                VideoItem.CREATOR.fromCursor(c, true)?.let { add(it) }
            }
        }
    }

    /** ========= 普通视频 ========= **/
    fun queryVideos(contentResolver: ContentResolver): Cursor? =
        try {
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoItem.CREATOR.projection,
                null,
                null,
                "${MediaStore.Video.Media.DATE_TAKEN} DESC, ${MediaStore.Video.Media._ID} DESC"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    fun parseVideos(cursor: Cursor): List<VideoItem> =
        buildList {
            while (cursor.moveToNext()) {
                VideoItem.CREATOR.fromCursor(cursor)?.let { item ->
                    val path = item.path
                    if (path != null && File(path).exists()) {
                        add(item)
                    }
                }
            }
            sortWith(MediaItem.SORTERS.getSortComparator())
        }
}
