/*
 * Models a gallery photo or video whose fields carry Room column annotations, many named after
 * MediaStore columns, and moves its file between its public path, a private folder and a bin
 * folder. exportFile picks one of two export routes from GalleryFeatureFlags. Both routes clear
 * the hidden or recycle state, take the id the media store returns and remove the item's MediaDao
 * rows. hideFile and restoreFile copy the file under a free numbered name and, when media store
 * mode is off, set the flags, drop the dao row and call delete. The copy constructor, parcel
 * constructor and writeToParcel handle the same fields in one fixed order.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.gallery.source.util.GalleryFeatureFlags
import app.gallery.source.util.MediaFileUtils
import com.bumptech.glide.signature.MediaStoreSignature
import com.fenvaro.photos.gallery.data.db.MediaDao
import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

/**
 * Base class for media items
 */
abstract class MediaItem : MediaObject, Cloneable, Deletable, Parcelable {

    @Ignore
    private val uniqueId = -1L

    // time when the item was moved to the recycle bin
    @ColumnInfo(name = "recycledDate")
    var modifiedTime = -1L

    /**
     * Room ignores this field, but the copy constructor and the parcel code carry it, so it
     * survives cloning and passing through a Parcel.
     */
    @Ignore
    var position = -1

    // mediaStore id
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var mediaId = 0

    /**
     * Takes the mediaId the item was built with. The exports change mediaId when the media store
     * assigns a new one but leave this value as it was.
     */
    @Ignore
    private var initialId = 0

    @ColumnInfo(name = "title")
    var title: String? = null

    // filename - name of the file, without path
    @ColumnInfo(name = "_display_name")
    var fileName: String? = null

    // optional album name for items
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null

    @ColumnInfo(name = "width")
    var width = 0

    @ColumnInfo(name = "height")
    var height = 0

    @ColumnInfo(name = "_size")
    var size = 0

    // filePath - absolute path to the file's location
    @ColumnInfo(name = "_data")
    var path: String? = null


    // id of bucket
    @ColumnInfo(name = "bucket_id")
    var bucketId = 0

    // name of bucket
    @ColumnInfo(name = "bucket_display_name")
    var bucketName: String? = null

    @ColumnInfo(name = "latitude")
    var latitude = 0.0

    @ColumnInfo(name = "longitude")
    var longitude = 0.0

    @ColumnInfo(name = "favorite")
    var favorite = false

    /**
     * Stored in the column named "private". It is true while the file lives at hiddenPath instead
     * of path.
     */
    @ColumnInfo(name = "private")
    var hidden = false

    @ColumnInfo(name = "privatePath")
    var hiddenPath: String? = null

    /**
     * Stored in the column "recycled". It is true while the file lives at recyclePath.
     * recycledDate in modifiedTime goes with it.
     */
    @ColumnInfo(name = "recycled")
    var inRecycleBin = false

    @ColumnInfo(name = "recycleBinPath")
    var recyclePath: String? = null

    @ColumnInfo(name = "address")
    var address: String? = null

    @ColumnInfo(name = "admin")
    var adminArea: String? = null

    @ColumnInfo(name = "locality")
    var locality: String? = null

    @ColumnInfo(name = "thoroughfare")
    var thoroughfare: String? = null

    @ColumnInfo(name = "countryName")
    var countryName: String? = null

    /**
     * Stored in the column "clickTimes". DEFAULT_COMPARATOR puts items with a higher value first.
     */
    @ColumnInfo(name = "clickTimes")
    var sortOrder = 0

    /**
     * Room ignores this field, and neither the copy constructor nor the parcel code carries it, so
     * copies start with null.
     */
    @Ignore
    var extraId: Int? = null

    /**
     * returns the current item's path (this will return either the path, the hidden path, or the recycle bin path
     * depending on the current situation)
     */
    fun getCurrentPath(): String? {
        // The recycle bin takes precedence over hidden. An item with both flags set reports
        // recyclePath. Any of the three paths may be null, in which case this returns null.
        return when {
            inRecycleBin || hidden -> {
                if (inRecycleBin)
                    recyclePath
                else
                    hiddenPath
            }
            else -> path
        }
    }

    abstract fun getSignatureKey(): MediaStoreSignature

    /**
     * The orders the lists of the gallery are sorted with.
     */
    object SORTERS {
        /**
         * Only defaultComparator differs here. The date, sort and plain comparators all return the
         * same reversed natural order.
         */
        fun defaultComparator(): Comparator<MediaItem> = DEFAULT_COMPARATOR

        fun dateComparator(): Comparator<MediaItem> = NATURAL_COMPARATOR

        fun getSortComparator(): Comparator<MediaItem> = NATURAL_COMPARATOR

        fun getComparator(): Comparator<MediaItem> = NATURAL_COMPARATOR

        fun comparator(): Comparator<MediaItem> = NATURAL_COMPARATOR

        /**
         * Builds a new ascending comparator on mediaId each call. Ids 3, 9 and 5 sort as 3, 5, 9.
         */
        fun idComparator(): Comparator<MediaItem> = compareBy { it.mediaId }
    }

    companion object {

        /**
         * orders by sort order (descending), then by the reversed natural order
         */
        val defaultComparator: Comparator<MediaItem>
            get() = DEFAULT_COMPARATOR

        /**
         * reversed natural order
         */
        val naturalComparator: Comparator<MediaItem>
            get() = NATURAL_COMPARATOR

        /**
         * Sorts descending by sortOrder and breaks ties with the reversed MediaObject order.
         * Example: x.sortOrder 2 and y.sortOrder 5 give 5.compareTo(2) > 0, so y comes before x. A
         * null argument counts as equal.
         */
        private val DEFAULT_COMPARATOR = Comparator<MediaItem> { x, y ->
            return@Comparator when {
                (x == null || y == null) -> 0
                y.sortOrder.compareTo(x.sortOrder) != 0 -> y.sortOrder.compareTo(x.sortOrder)
                else -> y.compareTo(x)
            }
        }

        /**
         * Calls y.compareTo(x), so the MediaObject order is reversed. A null on either side always
         * reports less than, unlike DEFAULT_COMPARATOR, which reports equal.
         */
        private val NATURAL_COMPARATOR = Comparator<MediaItem> { x, y ->
            return@Comparator when {
                (x == null || y == null) -> -1
                else -> y.compareTo(x)
            }
        }
    }

    constructor()

    /**
     * Records the id in both mediaId and initialId, so the first id is still known after an export
     * changes mediaId.
     */
    constructor(mediaId: Int) : this() {
        this.mediaId = mediaId
        this.initialId = mediaId
    }

    public abstract override fun clone(): MediaItem

    /**
     * Copies every persisted field plus position. initialId is taken from the other item's current
     * mediaId, not from its initialId.
     */
    constructor(other: MediaItem) : this() {
        this.mediaId = other.mediaId
        this.initialId = other.mediaId
        this.title = other.title
        this.fileName = other.fileName
        this.mimeType = other.mimeType
        this.id = other.id
        this.dateAdded = other.dateAdded
        this.dateModified = other.dateModified
        this.width = other.width
        this.height = other.height
        this.size = other.size
        this.path = other.path
        this.bucketId = other.bucketId
        this.bucketName = other.bucketName
        this.latitude = other.latitude
        this.longitude = other.longitude
        this.favorite = other.favorite
        this.hidden = other.hidden
        this.hiddenPath = other.hiddenPath
        this.inRecycleBin = other.inRecycleBin
        this.modifiedTime = other.modifiedTime
        this.recyclePath = other.recyclePath
        this.address = other.address
        this.adminArea = other.adminArea
        this.locality = other.locality
        this.thoroughfare = other.thoroughfare
        this.countryName = other.countryName
        this.sortOrder = other.sortOrder
        this.position = other.position
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        this.mediaId = parcel.readInt()
        this.initialId = parcel.readInt()
        this.title = parcel.readString()
        this.fileName = parcel.readString()
        this.mimeType = parcel.readString()
        this.width = parcel.readInt()
        this.height = parcel.readInt()
        this.size = parcel.readInt()
        this.path = parcel.readString()
        this.bucketId = parcel.readInt()
        this.bucketName = parcel.readString()
        this.latitude = parcel.readDouble()
        this.longitude = parcel.readDouble()
        // Booleans travel as one byte each. Any non-zero byte reads as true.
        this.favorite = parcel.readByte() != 0.toByte()
        this.hidden = parcel.readByte() != 0.toByte()
        this.hiddenPath = parcel.readString()
        this.inRecycleBin = parcel.readByte() != 0.toByte()
        this.modifiedTime = parcel.readLong()
        this.recyclePath = parcel.readString()
        this.address = parcel.readString()
        this.adminArea = parcel.readString()
        this.locality = parcel.readString()
        this.thoroughfare = parcel.readString()
        this.countryName = parcel.readString()
        this.sortOrder = parcel.readInt()
        this.position = parcel.readInt()
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * exports a hidden or recycled media item back to its original location.
     *
     * @param contentResolver the content resolver
     * @param mediaDao the app media dao
     * @return true if successfully exported
     */
    open fun exportFile(contentResolver: ContentResolver, mediaDao: MediaDao): Boolean {
        // Media store mode exports through MediaFileUtils. Otherwise the file is moved back under
        // path and a new media store row is inserted.
        return if (GalleryFeatureFlags.FeatureSupport.usesMediaStore()) {
            exportViaMediaStore(contentResolver, mediaDao)
        } else {
            copyToMediaStore(contentResolver, mediaDao)
        }
    }

    /**
     * copies the hidden or recycled file back to its original path and inserts it into the media store
     *
     * @param contentResolver the content resolver
     * @param mediaDao the app media dao
     * @return true if the operation was successful
     */
    private fun copyToMediaStore(contentResolver: ContentResolver, mediaDao: MediaDao): Boolean {
        // Chooses the file to export. The recycle bin takes precedence over hidden. An item in
        // neither state gets a null filePath and the method returns false without touching
        // anything.
        val isRecycle: Boolean
        val isHidden: Boolean
        val filePath: String?
        when {
            inRecycleBin -> {
                filePath = recyclePath
                isRecycle = true
                isHidden = false
            }
            hidden -> {
                filePath = hiddenPath
                isRecycle = false
                isHidden = true
            }
            else -> {
                filePath = null
                isRecycle = false
                isHidden = false
            }
        }
        if (filePath != null) {
            val source = File(filePath)
            if (source.exists()) {
                // find a free name next to the original path
                var destination = File(path)
                // When path is already taken, numbered names are tried from 1 up. The last
                // fileName.length characters of path are replaced each time. Example: path
                // /DCIM/a.jpg with fileName a.jpg tries /DCIM/a (1).jpg, then /DCIM/a (2).jpg,
                // until one is free.
                if (destination.exists()) {
                    var i = 1
                    do {
                        fileName?.let { name ->
                            val nameWithIndex =
                                "${FilenameUtils.getBaseName(name)} ($i).${FilenameUtils.getExtension(name)}"
                            path?.let { currentPath ->
                                val pathBuilder = StringBuilder(currentPath)
                                pathBuilder.replace(
                                    currentPath.length - name.length,
                                    currentPath.length,
                                    nameWithIndex
                                )
                                destination = File(pathBuilder.toString())
                                i++
                            }
                        }
                    } while (destination.exists())
                }
                // path takes the chosen destination before the move is attempted.
                path = destination.path
                try {
                    // The source leaves the private or bin folder. Files.move throws if the
                    // destination exists, which the loop above avoids.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Files.move(source.toPath(), destination.toPath())
                    } else {
                        FileUtils.copyFile(source, destination)
                        FileUtils.forceDelete(source)
                    }
                } catch (exception: IOException) {
                    Log.e(MediaObject.logTag(), exception.message ?: exception.toString())
                    return false
                }
                // The flags are cleared only after the file has left the private or bin folder.
                // The IOException branch above returns with the flags unchanged.
                if (isHidden) {
                    hidden = false
                    hiddenPath = null
                }
                if (isRecycle) {
                    inRecycleBin = false
                    recyclePath = null
                    modifiedTime = 0L
                }
                // The id and bucket columns are removed so the media store assigns its own. The
                // bucket is read back from the new row below.
                val values = this.toContentValues().apply {
                    remove(MediaStore.MediaColumns._ID)
                    remove(MediaStore.MediaColumns.BUCKET_ID)
                }
                var uri: Uri? = null
                try {
                    uri =
                        contentResolver.insert(
                            getInsertUri(),
                            values
                        )
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                // The new id is the last path segment of the returned content uri. For example, a
                // uri ending in /42 gives 42.
                uri?.let { exportedMedia ->
                    val newId = ContentUris.parseId(exportedMedia).toInt()
                    // The row under the old mediaId is deleted before the item takes newId, and
                    // any row under newId is deleted below.
                    if (newId != mediaId) { // media store assigned a new id
                        // Only image and video items have their dao row removed and their id
                        // changed here. Other subclasses keep their old mediaId.
                        when (this@MediaItem) {
                            is ImageItem -> {
                                mediaDao.deleteImage(this@MediaItem)
                                this@MediaItem.mediaId = newId
                            }
                            is VideoItem -> {
                                mediaDao.deleteVideo(this@MediaItem)
                                this@MediaItem.mediaId = newId
                            }
                        }
                    }
                    // Only the bucket id is read back. path keeps the destination chosen above.
                    contentResolver.query(
                        exportedMedia,
                        arrayOf(MediaStore.MediaColumns.BUCKET_ID),
                        null, null, null
                    )?.let { c ->
                        if (c.moveToFirst()) {
                            this.bucketId =
                                c.getInt(c.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                        }
                        c.close()
                    }
                }
                when (this) {
                    is ImageItem -> {
                        mediaDao.deleteImage(this)
                    }
                    is VideoItem -> {
                        mediaDao.deleteVideo(this)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * exports the media via media store in its full location.
     *
     * @param contentResolver the content resolver
     * @param mediaDao the app media dao
     * @return true if successfully exported
     */
    private fun exportViaMediaStore(contentResolver: ContentResolver, mediaDao: MediaDao): Boolean {
        // Uses the same recycle-before-hidden choice as copyToMediaStore. Here path must also be
        // non-null, because it decides the target folder.
        val isRecycle: Boolean
        val isHidden: Boolean
        val filePath: String?
        when {
            inRecycleBin -> {
                filePath = recyclePath
                isRecycle = true
                isHidden = false
            }
            hidden -> {
                filePath = hiddenPath
                isRecycle = false
                isHidden = true
            }
            else -> {
                filePath = null
                isRecycle = false
                isHidden = false
            }
        }
        if (filePath != null && path != null) {
            val source = File(filePath)
            val destinationPath = path!!
            // MediaFileUtils gives the folder for the destination. When that is null, the export
            // goes to the standard Pictures directory.
            val documentPath =
                MediaFileUtils.relativePath(File(destinationPath))
                    ?: Environment.DIRECTORY_PICTURES
            // Only ImageItem goes through exportImage. Every other subclass goes through
            // exportVideo.
            val uri: Uri? = when (this) {
                is ImageItem -> {
                    MediaFileUtils.exportImage(
                        contentResolver,
                        filePath,
                        documentPath,
                        toContentValues()
                    )
                }
                else -> {
                    MediaFileUtils.exportVideo(
                        contentResolver,
                        filePath,
                        documentPath,
                        toContentValues()
                    )
                }
            }
            // The state is changed and the private or bin copy is deleted only once the export has
            // returned a uri. A null uri leaves the item and its file as they were, and the method
            // returns false.
            uri?.let { exportedMedia ->
                if (isHidden) {
                    hidden = false
                    hiddenPath = null
                }
                if (isRecycle) {
                    inRecycleBin = false
                    recyclePath = null
                    modifiedTime = 0L
                }
                FileUtils.forceDelete(source)
                val newId = ContentUris.parseId(exportedMedia).toInt()
                // The row under the old mediaId is deleted before the item takes newId, and any row
                // under newId is deleted below.
                if (newId != mediaId) { // media store assigned a new id
                    when (this) {
                        is ImageItem -> {
                            mediaDao.deleteImage(this)
                            mediaId = newId
                        }
                        is VideoItem -> {
                            mediaDao.deleteVideo(this)
                            mediaId = newId
                        }
                    }
                }
                // Refreshes bucketId and path from the new media store row, and stores DATE_TAKEN
                // into id. The row's values replace whatever this item held.
                contentResolver.query(
                    exportedMedia,
                    arrayOf(
                        MediaStore.MediaColumns.BUCKET_ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DATE_TAKEN
                    ),
                    null,
                    null,
                    null
                )
                    ?.let { c ->
                        if (c.moveToFirst()) {
                            this.bucketId =
                                c.getInt(c.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                            this.path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA))
                            this.id =
                                c.getLong(c.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN))
                        }
                        c.close()
                    }
                when (this) {
                    is ImageItem -> {
                        mediaDao.deleteImage(this)
                    }
                    is VideoItem -> {
                        mediaDao.deleteVideo(this)
                    }
                }
                return true
            }
        }
        return false
    }

    // copies the file to the hidden dir
    open fun hideFile(contentResolver: ContentResolver, mediaDao: MediaDao): Boolean {
        // Only an existing file at path can be hidden. A null path or a missing file returns
        // false.
        path ?: return false
        val fileStub = path!!
        val source = File(fileStub)
        if (source.exists()) {
            var destinationPath =
                GalleryFeatureFlags.FeatureSupport.hiddenDirectory() + File.separatorChar + fileName
            var destinationFile = File(destinationPath)
            var i = 1
            // Numbered names start at 1 and are tried until free. They use the form name(i).ext, without
            // the space used on export.
            while (destinationFile.exists()) {
                destinationPath =
                    GalleryFeatureFlags.FeatureSupport.hiddenDirectory() + File.separatorChar + FilenameUtils.getBaseName(
                        fileName
                    ) + "($i)." + FilenameUtils.getExtension(fileName)
                destinationFile = File(destinationPath)
                i++
            }
            val featureSupport: GalleryFeatureFlags.FeatureSupport =
                GalleryFeatureFlags.FeatureSupport
            try {
                when {
                    // In media store mode and on R and later, the source is copied and stays in
                    // place. Only before R is it deleted after the copy.
                    featureSupport.usesMediaStore() -> {
                        Files.copy(source.toPath(), destinationFile.toPath())
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        Files.copy(source.toPath(), destinationFile.toPath())
                    }
                    else -> {
                        FileUtils.copyFile(source, destinationFile)
                        FileUtils.forceDelete(source)
                    }
                }
            } catch (exception: IOException) {
                Log.e(MediaObject.logTag(), exception.message ?: exception.toString())
                return false
            } catch (exception: NullPointerException) {
                Log.e(MediaObject.logTag(), exception.message ?: exception.toString())
                return false
            }
            // hiddenPath is set in every mode. In media store mode, hidden stays false, the dao
            // row stays and delete is not called.
            hiddenPath = destinationPath
            if (!featureSupport.usesMediaStore()) {
                hidden = true
                when (this@MediaItem) {
                    is ImageItem -> {
                        mediaDao.deleteImage(this@MediaItem)
                    }
                    is VideoItem -> {
                        mediaDao.deleteVideo(this@MediaItem)
                    }
                }
                // Runs after the dao row is removed, so the item leaves both the app database and
                // the store that delete works on.
                delete(contentResolver)
            }
            return true
        } else {
            return false
        }
    }

    // deletes mediaItem from the filesystem
    open fun deleteLocalFile(): Boolean {
        // Picks the current file the same way getCurrentPath does. A file that is already gone
        // counts as deleted, and a null path returns false.
        val filePath = when {
            inRecycleBin -> recyclePath
            hidden -> hiddenPath
            else -> path
        }
        if (filePath != null) {
            val file = File(filePath)
            if (file.exists())
                return file.delete()
            return true
        }
        return false
    }

    // copies the file to the recycle bin dir
    open fun restoreFile(contentResolver: ContentResolver, mediaDao: MediaDao): Boolean {
        // Starts from hiddenPath for a hidden item, otherwise from path, and copies the file into
        // restoreDirectory().
        val fileStub = when {
            hidden -> hiddenPath
            else -> path
        }
        if (fileStub != null) {
            val source = File(fileStub)
            if (source.exists()) {
                var destinationPath =
                    GalleryFeatureFlags.FeatureSupport.restoreDirectory() + File.separatorChar + fileName
                var destinationFile = File(destinationPath)
                var i = 1
                // Uses the same name(i).ext numbering as hideFile. Example: b.mp4 taken gives
                // b(1).mp4.
                while (destinationFile.exists()) {
                    destinationPath = GalleryFeatureFlags.FeatureSupport.restoreDirectory()
                        .plus(File.separatorChar)
                        .plus(FilenameUtils.getBaseName(fileName))
                        .plus("(").plus(i).plus(").")
                        .plus(FilenameUtils.getExtension(fileName))
                    destinationFile = File(destinationPath)
                    i++
                }
                val featureSupport: GalleryFeatureFlags.FeatureSupport =
                    GalleryFeatureFlags.FeatureSupport
                try {
                    when {
                        featureSupport.usesMediaStore() -> {
                            Files.copy(source.toPath(), destinationFile.toPath())
                        }
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                            Files.copy(source.toPath(), destinationFile.toPath())
                        }
                        else -> {
                            FileUtils.copyFile(source, destinationFile)
                            FileUtils.forceDelete(source)
                        }
                    }
                    // A private item leaves no copy in the private folder.
                    if (hidden) source.delete()
                } catch (exception: IOException) {
                    // Unlike hideFile, this returns false without logging and catches no
                    // NullPointerException.
                    return false
                }
                // recyclePath is set in every mode. The flag changes, the time stamp and the dao
                // removal happen only outside media store mode.
                recyclePath = destinationFile.path
                if (!featureSupport.usesMediaStore()) {
                    hidden = false
                    inRecycleBin = true
                    // Stores the wall-clock time in the recycledDate column.
                    modifiedTime = System.currentTimeMillis()
                    when (this@MediaItem) {
                        is ImageItem -> {
                            mediaDao.deleteImage(this@MediaItem)
                        }
                        is VideoItem -> {
                            mediaDao.deleteVideo(this@MediaItem)
                        }
                    }
                    delete(contentResolver)
                }
                return true
            } else {
                return false
            }
        }
        return false
    }


    /**
     * get base entity uri
     *
     */
    abstract fun getBaseUri(): Uri

    abstract fun getMediaUri(): Uri?

    /**
     * get content provider insert uri
     *
     */
    abstract fun getInsertUri(): Uri

    /**
     * get entity uri for the given context
     *
     */
    abstract fun getUriForContext(context: Context?): Uri?

    /**
     * get content values object representing this media item
     *
     * @return content values object
     */
    abstract fun toContentValues(): ContentValues

    /**
     * Two items must share mediaId, then the date, id, favorite, hidden and recycle values. The
     * path is checked only when the other item's path is non-null. Example: a.equals(b) ignores
     * path when b.path is null, but b.equals(a) compares it when a.path is set.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MediaItem) {
            if (other.mediaId != mediaId) { // if the ids are not equal
                return false
            }
            if (other.path != null && other.path != path) { // if the paths differ
                return false
            }
            return other.dateModified == dateModified && other.id == id && other.dateAdded == dateAdded &&
                    other.favorite == favorite && other.hidden == hidden && other.inRecycleBin == inRecycleBin
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * The MediaObject ordering decides first. A tie is broken by the mediaId difference, for
     * example ids 7 and 3 give 4. Any non-MediaItem on the other side always makes this item
     * greater.
     */
    override fun compareTo(other: MediaObject): Int {
        return when {
            super.compareTo(other) != 0 -> super.compareTo(other)
            other is MediaItem -> {
                mediaId - other.mediaId
            }
            else -> {
                1
            }
        }
    }

    /**
     * Writes fields in the order the parcel constructor reads them. Booleans are written as 1 or 0
     * bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mediaId)
        dest.writeInt(initialId)
        dest.writeString(title)
        dest.writeString(fileName)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(size)
        dest.writeString(path)
        dest.writeInt(bucketId)
        dest.writeString(bucketName)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeByte((if (favorite) 1 else 0).toByte())
        dest.writeByte((if (hidden) 1 else 0).toByte())
        dest.writeString(hiddenPath)
        dest.writeByte((if (inRecycleBin) 1 else 0).toByte())
        dest.writeLong(modifiedTime)
        dest.writeString(recyclePath)
        dest.writeString(address)
        dest.writeString(adminArea)
        dest.writeString(locality)
        dest.writeString(thoroughfare)
        dest.writeString(countryName)
        dest.writeInt(sortOrder)
        dest.writeInt(position)
    }
}
