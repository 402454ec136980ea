/*
 * Represents one album as a grouped media item. It is built either from a cover MediaItem, which
 * supplies the bucket id as type and the cover's parent folder as path, or from explicit counters
 * that callers then bump as they scan media. The counts feed totalCount, equality and hashing.
 * They are written to a Parcel after the GroupItem fields and read back in the same order.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.Context
import android.provider.MediaStore
import android.os.Parcel
import android.os.Parcelable
import lib.gallery.base.common.core.GalleryStrings
import app.gallery.source.util.GalleryFeatureFlags
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class AlbumItem : GroupItem, Deletable {

    var type: Int = 0
    var title: String? = null
    var path: String? = null
    /**
     * These are atomic so that increments from several threads are not lost. The five-argument
     * constructor stores the caller's counters themselves, so later increments show through both
     * references.
     */
    private var imageCounter: AtomicInteger? = null
    private var videoCounter: AtomicInteger? = null

    constructor() : super()

    constructor(type: Int, title: String?, path: String?, imageCount: AtomicInteger, videoCount: AtomicInteger) : this() {
        this.type = type
        this.title = title
        this.path = path
        this.imageCounter = imageCount
        this.videoCounter = videoCount
    }

    constructor(other: AlbumItem) : super(other) {
        this.type = other.type
        this.title = other.title
        this.path = other.path
        // Fresh counters holding the current values keep the copy's counts independent of the
        // source. The source must have non-null counters.
        this.imageCounter = AtomicInteger(other.imageCounter!!.get())
        this.videoCounter = AtomicInteger(other.videoCounter!!.get())
    }

    constructor(cover: MediaItem) : super(cover) {
        this.type = cover.bucketId
        this.title = cover.bucketName
        // Keeps the folder only: for example, a cover at /a/b/c.jpg gives the path /a/b, and a
        // null cover path leaves path null.
        this.path =if(cover.path!=null){
            File(cover.path!!).parent
        }else{
            null
        }
        this.imageCounter = AtomicInteger(0)
        this.videoCounter = AtomicInteger(0)
    }

    internal constructor(parcel: Parcel) : super(parcel) {
        this.type = parcel.readInt()
        this.title = parcel.readString()
        this.path = parcel.readString()
        this.imageCounter = AtomicInteger(parcel.readInt())
        this.videoCounter = AtomicInteger(parcel.readInt())
    }

    public override fun clone(): AlbumItem {
        return AlbumItem(this)
    }

    val imageCount: Int
        get() = imageCounter!!.get()

    val name2: String?
        get() = title

    /**
     * Order decides ties: types 1, 2, 4 and 5 win over the folder paths, while the primary and
     * secondary paths win over types 3, 6 and 8, so a type 3 album at the primary path shows the
     * primary title. Any other album keeps its stored title.
     */
    fun getLocalizedTitle(context: Context): String? {
        return when {
            type == 1 -> context.resources.getString(GalleryStrings.albumType1Title)
            type == 2 -> context.resources.getString(GalleryStrings.albumType2Title)
            type == 4 -> context.resources.getString(GalleryStrings.albumType4Title)
            type == 5 -> context.resources.getString(GalleryStrings.albumType5Title)
            path == GalleryFeatureFlags.getPrimaryAlbumPath() -> context.resources.getString(GalleryStrings.primaryAlbumTitle)
            path == GalleryFeatureFlags.getSecondaryAlbumPath() -> context.resources.getString(GalleryStrings.secondaryAlbumTitle)
            type == 3 -> context.resources.getString(GalleryStrings.albumType3Title)
            type == 6 -> context.resources.getString(GalleryStrings.albumType6Title)
            type == 8 -> context.resources.getString(GalleryStrings.albumType8Title)
            else -> this.title
        }
    }

    val folderPath: String?
        get() = this.path

    val totalCount: Int
        get() = imageCounter!!.get() + videoCounter!!.get()

    val videoCount: Int
        get() = videoCounter!!.get()

    /**
     * Removes the album's media rows; the type of a folder album is its bucket id.
     */
    override fun delete(contentResolver: ContentResolver) {
        // The type is used as the bucket id, so image and video rows in that bucket are both
        // removed.
        val args = arrayOf(type.toString())
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.BUCKET_ID + "=?", args)
        contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.BUCKET_ID + "=?", args)
    }

    fun incrementImageCount() {
        imageCounter!!.incrementAndGet()
    }

    fun incrementVideoCount() {
        videoCounter!!.incrementAndGet()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AlbumItem) {
            return false
        }

        val o = other as AlbumItem?
        if (o!!.type == 5) {
            return false
        }

        return o.type == this.type && o.totalCount == totalCount
    }

    override fun hashCode(): Int {
        // Combines type with the summed counts: type 3 with 2 images and 1 video gives 31*3+3 =
        // 96. This matches equals, which also looks only at type and the total.
        var result = type
        result = 31 * result + (imageCounter?.get() ?: 0) + (videoCounter?.get() ?: 0)
        return result
    }

    override fun compareTo(other: MediaObject): Int {
        var result: Int
        result = super.compareTo(other)
        // Ties from the base comparison fall back to type order among albums, and any non-album
        // other sorts before this album.
        if (result == 0) {
            result = if (other is AlbumItem) {
                type - other.type
            } else {
                1
            }
        }
        return result
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        // Must stay in step with the Parcel constructor, which reads type, title, path and the two
        // counts in this same order after the base fields.
        parcel.writeInt(type)
        parcel.writeString(title)
        parcel.writeString(path)
        parcel.writeInt(imageCounter!!.get())
        parcel.writeInt(videoCounter!!.get())
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<AlbumItem> {

        override fun createFromParcel(parcel: Parcel): AlbumItem {
            return AlbumItem(parcel)
        }

        override fun newArray(i: Int): Array<AlbumItem?> {
            return arrayOfNulls(i)
        }
    }
}
