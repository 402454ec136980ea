package com.fenvaro.photos.gallery.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Images, videos and their featured variants each have single and batch insert, update and delete.
 * List reads are non-null. Single-item lookups are nullable.
 *
 * The tables keep the MediaStore rows with the flags the gallery adds: favorite, private (with
 * privatePath), recycled (with recycledDate and recycleBinPath), the decoded address and the
 * click count. "Visible" below means neither private nor in the recycle bin. What each query
 * returns follows what its callers use it for; several names do not say it.
 */
@Dao
interface MediaDao {
    /** Private images. */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE private = 1")
    fun countImages(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideos(videos: List<VideoItem>)

    /** Visible images, for search and place grouping. */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0")
    fun getAllImages(): List<ImageItem>

    /** Visible videos still without an address. */
    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0 AND address IS NULL AND (latitude != 0 OR longitude != 0)")
    fun getAllVideos(): List<VideoItem>

    /**
     * Count counterpart of getImagesByBucket: images put in the recycle bin at or after the time.
     */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE recycled = 1 AND recycledDate >= :timestamp")
    fun countImagesSince(timestamp: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertImages(items: List<ImageItem>)

    /** Favourite videos. */
    @Query("SELECT * FROM VideoItem WHERE favorite = 1 AND private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getVideoList(): List<VideoItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeaturedVideo(video: FeaturedVideoItem)

    /** Removes the rows: items gone from MediaStore, trashed there, or out of the bin's 15 days. */
    @Delete
    fun updateVideos(videos: List<VideoItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertImage(image: ImageItem)

    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC")
    fun getVideosSorted(): List<VideoItem>

    /** Private videos. */
    @Query("SELECT COUNT(*) FROM VideoItem WHERE private = 1")
    fun countVideoItems(): Int

    /** Private videos. */
    @Query("SELECT * FROM VideoItem WHERE private = 1 ORDER BY datetaken DESC")
    fun getHiddenVideos(): List<VideoItem>

    /** Visible images that have a location but no address yet. */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 AND address IS NULL AND (latitude != 0 OR longitude != 0)")
    fun getImageList(): List<ImageItem>

    /**
     * Lookups by media id return a nullable item, so callers must handle a null result.
     */
    @Query("SELECT * FROM FeaturedVideoItem WHERE _id = :position")
    fun getFeaturedVideo(position: Int): FeaturedVideoItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeaturedImages(items: List<FeaturedImageItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideo(video: VideoItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeaturedImage(item: FeaturedImageItem)

    @Query("SELECT * FROM FeaturedImageItem WHERE _id = :position")
    fun getFeaturedImage(position: Int): FeaturedImageItem?

    @Query("SELECT * FROM FeaturedImageItem ORDER BY datetaken DESC")
    fun getAllFeaturedImages(): List<FeaturedImageItem>

    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate >= :timestamp ORDER BY recycledDate DESC")
    fun getImagesSince(timestamp: Long): List<ImageItem>

    @Query("SELECT * FROM FeaturedVideoItem ORDER BY datetaken DESC")
    fun getAllFeaturedVideos(): List<FeaturedVideoItem>

    /** Favourite images. */
    @Query("SELECT * FROM ImageItem WHERE favorite = 1 AND private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getAllImagesSorted(): List<ImageItem>

    @Query("SELECT COUNT(*) FROM VideoItem WHERE recycled = 1 AND recycledDate >= :timestamp")
    fun countVideosSince(timestamp: Long): Int

    /** Videos in the recycle bin since before the time: the bin's expired rows. */
    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate < :timestamp")
    fun getRecentVideos(timestamp: Long): List<VideoItem>

    @Query("SELECT * FROM VideoItem WHERE _id = :position")
    fun getVideo(position: Int): VideoItem?

    @Update
    fun updateFeaturedImages(items: List<FeaturedImageItem>)

    @Query("SELECT * FROM VideoItem WHERE _id = :id")
    fun getVideoByMediaId(id: Long): VideoItem?

    @Update
    fun updateFeaturedImage(item: FeaturedImageItem)

    /** Private images. */
    @Query("SELECT * FROM ImageItem WHERE private = 1 ORDER BY datetaken DESC")
    fun getHiddenImages(): List<ImageItem>

    /** Visible images that have a location, to decode again after a language change. */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 AND (latitude != 0 OR longitude != 0)")
    fun getRecentImages(): List<ImageItem>

    /** Images in the recycle bin since before the time: the bin's expired rows. */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate < :timestamp")
    fun getRecentImages(timestamp: Long): List<ImageItem>

    /** Visible images whose location was not read from the file yet. */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 AND latitude = 0 AND longitude = 0")
    fun getFavoriteImages(): List<ImageItem>

    /** Favourite images, the candidates for the featured pictures of a year. */
    @Query("SELECT * FROM ImageItem WHERE favorite = 1 AND private = 0 AND recycled = 0")
    fun getTrashedImages(): List<ImageItem>

    @Query("SELECT * FROM VideoItem WHERE favorite = 1 AND private = 0 AND recycled = 0")
    fun getTrashedVideos(): List<VideoItem>

    /** Featured images that went to the recycle bin. */
    @Query("DELETE FROM FeaturedImageItem WHERE recycled = 1")
    fun deleteAllImages()

    /** Featured videos that went to the recycle bin. */
    @Query("DELETE FROM FeaturedVideoItem WHERE recycled = 1")
    fun clearAll()

    @Delete
    fun deleteVideos(videos: List<VideoItem>)

    /** Visible videos of one bucket (album). */
    @Query("SELECT * FROM VideoItem WHERE bucket_id = :dateTaken AND private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getVideosInFolder(dateTaken: Int): List<VideoItem>

    /** Removes the rows: items gone from MediaStore, trashed there, or out of the bin's 15 days. */
    @Delete
    fun updateImages(items: List<ImageItem>)

    /** Rows that mirror MediaStore (neither private nor in the bin), by descending media id. */
    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0 ORDER BY _id DESC")
    fun getUnsyncedVideos(): MutableList<VideoItem>

    @Query("SELECT * FROM ImageItem WHERE bucket_id = :dateTaken AND private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getImagesInFolder(dateTaken: Int): List<ImageItem>

    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 ORDER BY _id DESC")
    fun getUnsyncedImages(): MutableList<ImageItem>

    @Delete
    fun deleteFeaturedImages(items: List<FeaturedImageItem>)

    @Query("SELECT * FROM ImageItem WHERE _id = :position")
    fun getImage(position: Int): ImageItem?

    @Query("SELECT * FROM ImageItem WHERE _id = :id")
    fun getImageByMediaId(id: Long): ImageItem?

    @Update
    fun updateFeaturedVideo(video: FeaturedVideoItem)

    @Update
    fun updateImage(item: ImageItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeaturedVideos(videos: List<FeaturedVideoItem>)

    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getLocalImages(): List<ImageItem>

    @Delete
    fun deleteImage(item: ImageItem)

    @Update
    fun updateVideo(video: VideoItem)

    @Delete
    fun deleteVideo(video: VideoItem)

    @Delete
    fun deleteImages(items: List<ImageItem>)

    /** Videos put in the recycle bin at or after the time (called with the bin's 15 days). */
    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate >= :bucketId ORDER BY recycledDate DESC")
    fun getVideosByBucket(bucketId: Long): List<VideoItem>

    @Delete
    fun deleteFeaturedVideo(video: FeaturedVideoItem)

    @Query("DELETE FROM VideoItem")
    fun deleteAllVideos()

    /** Visible videos, for search and place grouping. */
    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0 ORDER BY datetaken DESC")
    fun getLocalVideos(): List<VideoItem>

    /** Images put in the recycle bin at or after the time (called with the bin's 15 days). */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate >= :bucketId ORDER BY recycledDate DESC")
    fun getImagesByBucket(bucketId: Long): List<ImageItem>

    @Delete
    fun deleteFeaturedImage(item: FeaturedImageItem)

    @Update
    fun updateFeaturedVideos(videos: List<FeaturedVideoItem>)

    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate >= :timestamp ORDER BY recycledDate DESC")
    fun getVideosSince(timestamp: Long): List<VideoItem>

    @Delete
    fun deleteFeaturedVideos(videos: List<FeaturedVideoItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceImages(items: List<ImageItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceVideos(videos: List<VideoItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceFeaturedImages(items: List<FeaturedImageItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceFeaturedVideos(videos: List<FeaturedVideoItem>)
}
