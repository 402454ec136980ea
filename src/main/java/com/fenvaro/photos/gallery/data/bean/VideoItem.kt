/*
 * VideoItem is a MediaStore video entry that is built from a cursor row by fromCursor, using the
 * companion projection. It is passed around as a Parcelable, turned back into MediaStore columns
 * by toContentValues, and removed by delete. Its two Uri methods choose the source from its state.
 * A hidden item uses hiddenPath. An item in the recycle bin uses either its MediaStore row or
 * recyclePath, depending on FeatureSupport. Any other item uses its MediaStore row. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.fenvaro.photos.gallery.data.bean

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import androidx.room.Entity
import androidx.room.Ignore
import app.gallery.source.util.GalleryFeatureFlags.FeatureSupport
import com.bumptech.glide.signature.MediaStoreSignature
import org.apache.commons.io.FilenameUtils
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

/**
 * Room stores this class in the VideoItem table. It adds duration and resolution to the fields
 * inherited from MediaItem.
 */
@Entity(tableName = "VideoItem")
open class VideoItem : MediaItem {
    /**
     * Milliseconds, taken from the DURATION column or, when that column is 0, from the file's own
     * metadata.
     */
    var duration: Long = 0
    var resolution: String? = null
    /**
     * Not persisted by Room, and replaced on every getSignatureKey call.
     */
    @Ignore
    private var signature: MediaStoreSignature? = null

    constructor(mediaId: Int) : super(mediaId)

    /**
     * Reads the parent's fields first, then duration and resolution, in the same order that
     * writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        duration = parcel.readLong()
        resolution = parcel.readString()
    }

    /**
     * Copy constructor used by clone. It copies duration and resolution but not the cached
     * signature.
     */
    constructor(video: VideoItem) : super(video) {
        duration = video.duration
        resolution = video.resolution
    }

    /**
     * The content Uri of this row, built by appending mediaId to the external video collection.
     */
    override fun getBaseUri(): Uri {
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
    }

    /**
     * The order must match the parcel constructor: parent fields first, then duration, then
     * resolution.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(duration)
        parcel.writeString(resolution)
    }

    /**
     * Inserts go to the collection Uri itself, with no id appended.
     */
    override fun getInsertUri(): Uri {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Hidden items and, without FeatureSupport, recycled items get a FileProvider Uri whose
     * authority is the package name plus ".fileprovider". Those branches return null when their
     * path is null, and they dereference context with !!, so context must be non-null there.
     */
    override fun getUriForContext(context: Context?): Uri? {
        val uri: Uri?
        if (hidden) {
            hiddenPath ?: return null
            val file = File(hiddenPath!!)
            uri = FileProvider.getUriForFile(context!!, context.packageName+".fileprovider", file)
        } else if (inRecycleBin) {
            if (FeatureSupport.isSupported()) {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                recyclePath ?: return null
                val file = File(recyclePath!!)
                uri = FileProvider.getUriForFile(context!!, context.packageName+".fileprovider", file)
            }
        } else {
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
        return uri
    }

    /**
     * Uses the same branches as getUriForContext but returns plain file Uris, so it needs no
     * Context. It returns null when the needed path is null.
     */
    override fun getMediaUri(): Uri? {
        val uri: Uri?
        if (hidden) {
            hiddenPath ?: return null
            uri = Uri.fromFile(File(hiddenPath!!))
        } else if (inRecycleBin) {
            if (FeatureSupport.isSupported()) {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                recyclePath ?: return null
                uri = Uri.fromFile(File(recyclePath!!))
            }
        } else {
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
        return uri
    }

    @SuppressLint("InlinedApi")
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Video.Media._ID, mediaId)
        contentValues.put(MediaStore.Video.Media.TITLE, title)
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
        // A bucketId of 0 leaves BUCKET_ID out of the values. The remove only makes sure the key
        // is absent from this fresh ContentValues.
        if (abs(bucketId) > 0) {
            contentValues.put(MediaStore.Video.Media.BUCKET_ID, bucketId)
        } else {
            contentValues.remove(MediaStore.Video.Media.BUCKET_ID)
        }
        contentValues.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName)
        // DATE_TAKEN is filled from id, which fromCursor set from the date-taken column or its
        // padded fallback.
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, id)
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, dateAdded)
        contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified)
        contentValues.put(MediaStore.Video.Media.WIDTH, width)
        contentValues.put(MediaStore.Video.Media.HEIGHT, height)
        contentValues.put(MediaStore.Video.Media.RESOLUTION, resolution)
        // Location is written only below Android Q, the same condition under which fromCursor
        // reads it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Video.Media.LATITUDE, latitude)
            contentValues.put(MediaStore.Video.Media.LONGITUDE, longitude)
        }
        contentValues.put(MediaStore.Video.Media.DURATION, duration)
        contentValues.put(MediaStore.Video.Media.SIZE, size)
        contentValues.put(MediaStore.Video.Media.DATA, path)
        return contentValues
    }

    /**
     * Builds a new signature on every call from mimeType, dateModified and orientation 0, so the
     * cache key changes whenever dateModified does.
     */
    override fun getSignatureKey(): MediaStoreSignature {
        if (signature != null) {
            signature = null
        }
        val mediaStoreSignature =
            MediaStoreSignature(mimeType, dateModified, 0)
        signature = mediaStoreSignature
        return mediaStoreSignature
    }

    /**
     * Removes the MediaStore row by _ID and then the file at path. Failures are only logged and
     * nothing is thrown, so callers cannot tell whether the delete succeeded.
     */
    override fun delete(resolver: ContentResolver) {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Any exception from the resolver becomes -1, which triggers the error log below.
        val delete = try {
            resolver.delete(
                uri,
                MediaStore.Video.Media._ID + "=?",
                arrayOf(mediaId.toString())
            )
        } catch (e: Exception) {
            Log.e("VideoItem", "An unknown exception occurred while deleting the video.")
            Log.e("VideoItem", e.message ?: e.toString())
            -1
        }
        if (delete == -1) {
            Log.e("VideoItem", "RemoteException 2 delete : $path")
        }
        val file = File(path)
        // Returns quietly when the file no longer exists or was just deleted. Only a failed file
        // deletion is logged.
        if (!file.exists() || file.delete()) return
        Log.e("VideoItem", "File.delete failed : $path")
    }

    /**
     * Returns an independent VideoItem through the copy constructor.
     */
    override fun clone(): MediaItem {
        return VideoItem(this)
    }

    /**
     * The companion serves as the Parcelable creator and also holds the query projection and the
     * cursor parsing.
     */
    companion object CREATOR : Parcelable.Creator<VideoItem> {
        /**
         * These are the base columns that fromCursor reads unconditionally. init appends more
         * columns depending on the platform.
         */
        private val columns = mutableListOf<String>(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA
        )

        val projection: Array<String>

        /**
         * With FeatureSupport, date_expires is added so that recycled rows can be read. Otherwise,
         * versions below Q add latitude and longitude.
         */
        init {
            if (FeatureSupport.isSupported()) {
                columns.add("date_expires")
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    columns.add(MediaStore.Video.Media.LATITUDE)
                    columns.add(MediaStore.Video.Media.LONGITUDE)
                }
            }
            // Fixed once when the class initialises, so later FeatureSupport changes do not alter
            // the projection.
            projection = columns.toTypedArray()
        }

        override fun createFromParcel(parcel: Parcel): VideoItem {
            return VideoItem(parcel)
        }

        override fun newArray(i: Int): Array<VideoItem?> {
            return arrayOfNulls(i)
        }

        /**
         * Reads the cursor's current row, so the caller must position the cursor first. Returns
         * null for skipped MPEG program streams and when a cursor read fails.
         */
        fun fromCursor(cursor: Cursor, isRecycle: Boolean = false): VideoItem? {
            try {
                val videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                val title =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE))
                val displayName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                val mimeType =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))
                val bucketId =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
                val bucketName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                var dateTaken =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN))
                val dateAdded =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
                var lastTime =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                // Rows with the video/mp2p type or an mpg extension are dropped, so callers must
                // skip null results.
                if ("video/mp2p" == mimeType || "mpg" == FilenameUtils.getExtension(displayName)) {
                    return null
                }
                try {
                    val file = File(path)
                    // Only a stored modified time of 0 falls back to the file's last-modified
                    // time.
                    if (lastTime == 0L && file.exists() && lastTime != file.lastModified()) {
                        lastTime = file.lastModified()
                    }
                } catch (e: NullPointerException) {
                    Log.e("VideoItem", "  " + e.message)
                }
                // Without a date taken, pad the modification time to 13 digits
                val replenishZero = 13 - lastTime.toString().length;
                // Example: lastTime 1700000000 (10 digits) gives replenishZero 3, so dateTaken
                // becomes 1700000000000. When lastTime is 0, the result stays 0.
                if (dateTaken <= 0 && replenishZero > 0) {
                    dateTaken = 10.0.pow(replenishZero).toLong() * lastTime
                }
                val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH))
                val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT))
                val resolution =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION))
                var videoDuration =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                // A zero duration is read from the file itself. If that fails, the stack trace is
                // printed and the duration stays 0.
                if (videoDuration == 0L) {
                    val mmr = MediaMetadataRetriever()
                    try {
                        mmr.setDataSource(path)
                        val duration =
                            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        if (duration != null) {
                            // The metadata value is a string of milliseconds, so it is parsed
                            // rather than cast.
                            videoDuration = java.lang.Long.decode(duration)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Release runs even after a failure, and runCatching keeps any error from
                        // release out of the result.
                        runCatching { mmr.release() }
                    }
                }
                val size = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))
                val item: VideoItem = VideoItem(videoId.toInt()).also {
                    it.title = title
                    it.fileName = displayName
                    it.mimeType = mimeType
                    it.bucketId = bucketId
                    it.bucketName = bucketName
                    // id receives the date taken, or the padded modified time when none is stored.
                    it.id = dateTaken
                    it.dateAdded = dateAdded
                    it.dateModified = lastTime
                }
                item.width = width
                item.height = height
                item.resolution = resolution
                // Below Q, location is read from the columns that init added to the projection for
                // that case.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    item.latitude =
                        cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE))
                    item.longitude =
                        cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE))
                }
                item.duration = videoDuration
                item.size = size
                item.path = path
                // For recycled rows, position holds date_expires, which is in seconds.
                // modifiedTime converts it to milliseconds: 1700000000 becomes 1700000000000. The
                // 1000L makes the product a Long, so it does not overflow an Int.
                if (isRecycle) {
                    item.inRecycleBin = true
                    item.position =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES))
                    item.modifiedTime = item.position * 1000L
                }
                return item
            } catch (unused: IllegalStateException) {
                Log.e("VideoItem", "IllegalStateException " + unused.message)
                return null
            } catch (unused: CursorIndexOutOfBoundsException) {
                Log.e("VideoItem", "CursorIndexOutOfBoundsException  " + unused.message)
                return null
            }
        }
    }
}
