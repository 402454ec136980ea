/*
 * Fills in location data for stored media and reports whether anything changed. On Android Q and
 * later, it first reads EXIF coordinates from the original file of each image that
 * getFavoriteImages returns and saves them. It then reverse-geocodes images and videos, writes the
 * address fields back through the DAO, and removes the changed items from the data source's cache.
 * The language-change flag from PinAccountStore chooses which DAO queries supply the items, and it
 * is cleared only after both passes finish.
 */
package e.c.b.a.c.j.folder

import android.content.ContentResolver
import android.content.Context
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.gallery.source.MediaDataSource
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GeocoderUtils
import app.gallery.source.util.PerfLog

class GeoProcessor(
    private val context: Context,
    private val appMediaDao: MediaDao,
    private val contentResolver: ContentResolver,
    private val dataSourceContract: MediaDataSource,
) {
    /**
     * Returns true only when at least one image or video got an address. A missing permission
     * during the EXIF pass returns false before any geocoding and leaves the language-change flag
     * set.
     */
    fun updateLocations(): Boolean {
        var isLanguageChange = PinAccountStore.getInstance(context).isLanguageChange()
        Log.i("GeoProcessor", "isLanguageChange = $isLanguageChange")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val list: List<ImageItem> = appMediaDao.getFavoriteImages()
            for (imageItem in list) {
                val mediaUri = imageItem.getMediaUri()
                try {
                    if (mediaUri != null) {
                        val inputStream =
                            contentResolver.openInputStream(MediaStore.setRequireOriginal(mediaUri))
                        if (inputStream != null) {
                            inputStream.use {
                                val latLong = FloatArray(2)
                                // getLatLong fills index 0 with latitude and index 1 with
                                // longitude, and returns false when the file has no coordinates,
                                // in which case the item is not updated.
                                val hasLatLong = ExifInterface(inputStream).getLatLong(latLong)
                                inputStream.close()
                                if (hasLatLong) {
                                    imageItem.latitude = latLong[0].toDouble()
                                    imageItem.longitude = latLong[1].toDouble()
                                    appMediaDao.updateImage(imageItem)
                                }
                            }
                        } else {
                            continue
                        }
                    }
                } catch (e: UnsupportedOperationException) {
                    Log.i("GeoProcessor", "没有后台读取位置的权限")
                    return false
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
        // A pending language change selects getRecentImages here and getLocalVideos below;
        // otherwise getImageList and getAllVideos are used.
        val images = if (isLanguageChange) appMediaDao.getRecentImages() else appMediaDao.getImageList()
        val imageTemp = ArrayList<ImageItem>()
        val mediaTemp = ArrayList<MediaItem>()

        for (imageItem2 in images) {
            val address = GeocoderUtils.getAddress(context, imageItem2.latitude, imageItem2.longitude)
            // Items the geocoder cannot resolve are logged and left unchanged in storage.
            if (address != null) {
                PerfLog.log("GeoProcessor", address.toString())
                imageItem2.address = address.getAddressLine(0)
                imageItem2.adminArea = address.adminArea
                // Images keep the locality they had when the geocoder gives no locality. Videos
                // below do not, so a video may keep a null locality and then be left out of
                // FolderGrouper's groups.
                imageItem2.locality = address.locality ?: imageItem2.locality
                imageItem2.thoroughfare = address.thoroughfare
                imageItem2.countryName = address.countryName
                imageTemp.add(imageItem2)
            } else {
                PerfLog.log("GeoProcessor", "Geocoder failed $imageItem2")
            }
        }
        // Only resolved images are written back and passed on for cache removal.
        if (!imageTemp.isEmpty()) {
            appMediaDao.replaceImages(imageTemp)
            mediaTemp.addAll(imageTemp)
        }
        val videos = if (isLanguageChange) appMediaDao.getLocalVideos() else appMediaDao.getAllVideos()

        val videoTemp = ArrayList<VideoItem>()

        for (videoItem in videos) {
            val address = GeocoderUtils.getAddress(context, videoItem.latitude, videoItem.longitude)
            if (address != null) {
                PerfLog.log("GeoProcessor", address.toString())
                videoItem.address = address.getAddressLine(0)
                videoItem.adminArea = address.adminArea
                videoItem.locality = address.locality
                videoItem.thoroughfare = address.thoroughfare
                videoItem.countryName = address.countryName
                videoTemp.add(videoItem)
            } else {
                PerfLog.log("GeoProcessor", "Geocoder failed $videoItem")
            }
        }
        if (!videoTemp.isEmpty()) {
            // Resolved videos are written through insertVideos, where images used replaceImages.
            appMediaDao.insertVideos(videoTemp)
            mediaTemp.addAll(videoTemp)
        }
        if (isLanguageChange) {
            PinAccountStore.getInstance(context).resetLanguageChange()
        }

        if (!mediaTemp.isEmpty()) {
            // Changed images and videos are removed from the cache in one call, made only when at
            // least one item changed.
            dataSourceContract.removeFromCache(mediaTemp)
            return true
        }

        return false
    }
}
