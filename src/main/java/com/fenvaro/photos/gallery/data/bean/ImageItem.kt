/*
 * Models a single image from MediaStore for the gallery, stored by Room and passed between
 * components as a Parcel. Creator.fromCursor turns a row queried with getProjection into an item
 * and repairs missing dates. toContentValues maps the same fields back to MediaStore columns.
 * Which URI an image answers to depends on whether it is hidden or in the recycle bin, and on the
 * MediaStore trash flag. Parcelling appends only the orientation after the MediaItem fields.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.signature.MediaStoreSignature
import androidx.room.Entity
import androidx.room.Ignore
import app.gallery.source.util.GalleryFeatureFlags
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

@Entity(tableName = "ImageItem")
open class ImageItem : MediaItem {

    /**
     * Rotation stored in the ORIENTATION column. It is parcelled after the MediaItem fields and
     * feeds the Glide signature.
     */
    private var orientation: Int = 0
    @Ignore
    private var signature: MediaStoreSignature? = null

    internal constructor(parcel: Parcel) : super(parcel) {
        this.orientation = parcel.readInt()
    }

    constructor(mediaId: Int) : super(mediaId)

    constructor(other: ImageItem) : super(other) {
        this.orientation = other.orientation
    }

    /**
     * Hidden items resolve to a file URI of hiddenPath, or to null when it is missing. Recycle-bin
     * items use the MediaStore row when MediaStore trash is on, and otherwise a file URI of
     * recyclePath. All others get the content URI with the media id appended: id 42 gives
     * EXTERNAL_CONTENT_URI/42.
     */
    override fun getMediaUri(): Uri? {
        return if (hidden) {
            val path = hiddenPath ?: return null
            Uri.fromFile(File(path))
        } else if (inRecycleBin) {
            if (GalleryFeatureFlags.isMediaStoreTrashEnabled()) {
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                val path =
                    if (inRecycleBin) recyclePath else hiddenPath
                if (path == null) {
                    null
                } else {
                    Uri.fromFile(File(path))
                }
            }
        } else {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
    }

    /**
     * Takes the same branches as getMediaUri, but files are shared through FileProvider under the
     * authority packageName plus .fileprovider. context must be non-null whenever a file branch is
     * taken.
     */
    override fun getUriForContext(context: Context?): Uri? {
        return if (hidden) {
            FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", File(hiddenPath))
        } else if (inRecycleBin) {
            if (GalleryFeatureFlags.isMediaStoreTrashEnabled()) {
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
            } else {
                val path = recyclePath
                if (path == null) {
                    null
                } else {
                    FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", File(path))
                }
            }
        } else {
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
        }
    }

    override fun clone(): MediaItem {
        return ImageItem(this)
    }

    /**
     * Mirrors the columns list. DATE_TAKEN is filled from id, which is where fromCursor stores the
     * date taken.
     */
    override fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("_id", mediaId)
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // A zero bucket id leaves BUCKET_ID out of the values altogether, since removing it from a
        // fresh ContentValues finds nothing.
        if (abs(bucketId) > 0) {
            values.put(MediaStore.Images.Media.BUCKET_ID, bucketId)
        } else {
            values.remove(MediaStore.Images.Media.BUCKET_ID)
        }
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName)
        values.put(MediaStore.Images.Media.DATE_TAKEN, id)
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified)
        values.put(MediaStore.Images.Media.WIDTH, width)
        values.put(MediaStore.Images.Media.HEIGHT, height)

        // Latitude and longitude are written only below Android Q, the same bound fromCursor uses
        // when reading them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            values.put(MediaStore.Images.Media.LATITUDE, latitude)
            values.put(MediaStore.Images.Media.LONGITUDE, longitude)
        }


        values.put(MediaStore.Images.Media.ORIENTATION, orientation)
        values.put(MediaStore.Images.Media.SIZE, size)
        values.put(MediaStore.Images.Media.DATA, path)
        return values
    }

    /**
     * Each call builds a new MediaStoreSignature from the mime type, modification date and
     * orientation and caches it. Glide therefore treats the image as changed once any of these
     * differs.
     */
    override fun getSignatureKey(): MediaStoreSignature {

        signature?.let {
            signature = null
        }

        return MediaStoreSignature(
            mimeType, dateModified,
            orientation
        ).also { signature = it }

    }

    /**
     * Deletes the MediaStore row by id, and any exception is logged and marked with -1. The file
     * at path is then removed whenever it exists, whatever the row deletion returned.
     */
    override fun delete(resolver: ContentResolver) {
        var rowsDeleted = 0
        try {
            rowsDeleted = resolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_id=?",
                arrayOf(mediaId.toString())
            )
        } catch (e: java.lang.Exception) {
            Log.e("ImageItem", "An unknown exception occurred while deleting the image.")
            Log.e("ImageItem", e.message ?: e.toString())
            rowsDeleted = -1
        }
        if (rowsDeleted == -1) {
            Log.e("ImageItem", "RemoteException 2 delete : ${path}")
        }
        if (path == null) return
        val file = File(path)
        if(file.exists() && !file.delete()){
            Log.e("ImageItem", "File.delete failed : ${path}")
        }

    }

    fun getOrientation(): Int {
        return this.orientation
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    override fun getBaseUri(): Uri {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toString())
    }

    override fun getInsertUri(): Uri {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Read back by the Parcel constructor right after the MediaItem fields, so the order must
        // match.
        parcel.writeInt(orientation)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        /**
         * Mutable because one extra set of columns is appended to it once, below, when the
         * companion initialises.
         */
        private val columns: MutableList<String> = mutableListOf<String>(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA
        )

        /**
         * The flag is read only at class initialisation. With MediaStore trash on, DATE_EXPIRES is
         * added; otherwise LATITUDE and LONGITUDE are added. A later flag change therefore does
         * not alter the projection.
         */
        private val projection: Array<String> = if(GalleryFeatureFlags.isMediaStoreTrashEnabled()){
            columns.add(MediaStore.Images.Media.DATE_EXPIRES)
            columns.toTypedArray()
        }else{
            if(!GalleryFeatureFlags.isMediaStoreTrashEnabled()){
                columns.add(MediaStore.Images.Media.LATITUDE)
                columns.add(MediaStore.Images.Media.LONGITUDE)
            }
            columns.toTypedArray()
        }
    }

    class Creator : Parcelable.Creator<ImageItem> {

        override fun createFromParcel(parcel: Parcel): ImageItem? {
            return ImageItem(parcel)
        }

        override fun newArray(i: Int): Array<ImageItem?> {
            return arrayOfNulls(i)
        }

        /**
         * Reads one row of a cursor built with getProjection into an ImageItem. If the cursor
         * throws IllegalStateException, CursorIndexOutOfBoundsException or NullPointerException,
         * the error is logged and null is returned.
         */
        fun fromCursor(cursor: Cursor, showRecyclePath: Boolean = false): ImageItem? {
            try {
                val mediaId: Int =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                val title =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                val displayName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val mimeType =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
                val dataPath =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val bucketId =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                val bucketName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                var dateTaken: Long =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                val dateAdded: Long =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                var lastModified: Long =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                val file = File(dataPath)
                // A zero modification date falls back to the file's own timestamp when the file
                // exists.
                if (lastModified == 0L && file.exists() && lastModified != file.lastModified()) {
                    lastModified = file.lastModified()
                }
                // Without a date taken, scale the modification time up to a 13-digit value
                if (dateTaken <= 0) {
                    // For example, the 10-digit value 1600000000 gives 3, so dateTaken becomes
                    // 1600000000000. A 13-digit value is used as is, and a longer one leaves
                    // dateTaken unchanged at zero or below.
                    val numberOfZeros = 13 - lastModified.toString().length
                    dateTaken = when {
                        numberOfZeros > 0 -> lastModified * 10.0.pow(numberOfZeros).toLong()
                        numberOfZeros == 0 -> lastModified
                        else -> dateTaken
                    }
                }
                val intWidth: Int =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                val intHeight: Int =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                val intOrientation: Int =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION))
                val intSize: Int =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                return ImageItem(mediaId).apply {
                    this.title = title
                    this.fileName = displayName
                    this.mimeType = mimeType
                    this.bucketId = bucketId
                    this.bucketName = bucketName
                    this.id = dateTaken
                    this.dateAdded = dateAdded
                    this.dateModified = lastModified
                    this.width = intWidth
                    this.height = intHeight

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        this.latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE))
                        this.longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE))
                    }

                    this.setOrientation(intOrientation)
                    this.size = intSize
                    this.path = dataPath

                    // Trash rows need DATE_EXPIRES in the cursor, which getProjection includes
                    // only when MediaStore trash was enabled at class initialisation.
                    if (showRecyclePath) {
                        this.inRecycleBin = true
                        this.position =
                            cursor.getInt(
                                cursor.getColumnIndex(
                                    MediaStore.Images.Media.DATE_EXPIRES
                                )
                            )
                        // position holds the expiry in seconds, and multiplying by 1000 gives
                        // milliseconds: 1700000000 becomes 1700000000000.
                        this.modifiedTime = this.position * 1000L
                    }
                }
            } catch (e: IllegalStateException) {
                Log.e("ImageItem", "IllegalStateException " + e.message)
            } catch (e2: CursorIndexOutOfBoundsException) {
                Log.e("ImageItem", "CursorIndexOutOfBoundsException  " + e2.message)
            } catch (e3: NullPointerException) {
                Log.e("ImageItem", "NullPointerException " + e3.message)
            }
            return null
        }

        fun getProjection(): Array<String> {
            return projection
        }
    }
}
