package com.fenvaro.photos.gallery.data.db

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Images, videos and their featured variants each have single and batch insert, update and delete.
 * List reads are non-null. Single-item lookups are nullable, except getImageByMediaId.
 */
interface MediaDao {
    fun countImages(): Int

    fun insertVideos(videos: List<VideoItem>)

    fun getAllImages(): List<ImageItem>

    fun getAllVideos(): List<VideoItem>

    /**
     * Count counterpart of getImagesSince; both take the same Long timestamp.
     */
    fun countImagesSince(timestamp: Long): Int

    fun insertImages(items: List<ImageItem>)

    fun getVideoList(): List<VideoItem>

    fun insertFeaturedVideo(video: FeaturedVideoItem)

    fun updateVideos(videos: List<VideoItem>)

    fun insertImage(image: ImageItem)

    fun getVideosSorted(): List<VideoItem>

    fun countVideoItems(): Int

    fun getHiddenVideos(): List<VideoItem>

    fun getImageList(): List<ImageItem>

    /**
     * Lookups by Int position return a nullable item, so callers must handle a null result.
     */
    fun getFeaturedVideo(position: Int): FeaturedVideoItem?

    fun insertFeaturedImages(items: List<FeaturedImageItem>)

    fun insertVideo(video: VideoItem)

    fun insertFeaturedImage(item: FeaturedImageItem)

    fun getFeaturedImage(position: Int): FeaturedImageItem?

    fun getAllFeaturedImages(): List<FeaturedImageItem>

    fun getImagesSince(timestamp: Long): List<ImageItem>

    fun getAllFeaturedVideos(): List<FeaturedVideoItem>

    fun getAllImagesSorted(): List<ImageItem>

    fun countVideosSince(timestamp: Long): Int

    fun getRecentVideos(): List<VideoItem>

    fun getVideo(position: Int): VideoItem?

    fun updateFeaturedImages(items: List<FeaturedImageItem>)

    /**
     * Nullable here, while getImageByMediaId declares a non-null ImageItem.
     */
    fun getVideoByMediaId(id: Long): VideoItem?

    fun updateFeaturedImage(item: FeaturedImageItem)

    fun getHiddenImages(): List<ImageItem>

    fun getRecentImages(): List<ImageItem>

    fun deleteAllImages()

    fun deleteVideos(videos: List<VideoItem>)

    /**
     * The folder filter is an Int named dateTaken, unlike the Long bucketId taken by
     * getVideosByBucket.
     */
    fun getVideosInFolder(dateTaken: Int): List<VideoItem>

    fun updateImages(items: List<ImageItem>)

    fun getUnsyncedVideos(): List<VideoItem>

    fun getImagesInFolder(dateTaken: Int): List<ImageItem>

    fun getUnsyncedImages(): List<ImageItem>

    fun deleteFeaturedImages(items: List<FeaturedImageItem>)

    fun getImage(position: Int): ImageItem?

    fun getImageByMediaId(id: Long): ImageItem

    fun updateFeaturedVideo(video: FeaturedVideoItem)

    fun updateImage(item: ImageItem)

    fun insertFeaturedVideos(videos: List<FeaturedVideoItem>)

    fun getLocalImages(): List<ImageItem>

    fun deleteImage(item: ImageItem)

    fun updateVideo(video: VideoItem)

    fun deleteVideo(video: VideoItem)

    fun deleteImages(items: List<ImageItem>)

    fun getVideosByBucket(bucketId: Long): List<VideoItem>

    fun deleteFeaturedVideo(video: FeaturedVideoItem)

    fun deleteAllVideos()

    fun getLocalVideos(): List<VideoItem>

    fun getImagesByBucket(bucketId: Long): List<ImageItem>

    fun deleteFeaturedImage(item: FeaturedImageItem)

    fun updateFeaturedVideos(videos: List<FeaturedVideoItem>)

    fun getVideosSince(timestamp: Long): List<VideoItem>

    fun deleteFeaturedVideos(videos: List<FeaturedVideoItem>)
}
