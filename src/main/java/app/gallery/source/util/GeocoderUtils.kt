package app.gallery.source.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException
import java.util.Locale

/**
 * Reverse geocoding of a media item's location through the device Geocoder.
 */
object GeocoderUtils {

    /** The first address at the point, or null when there is no location, no geocoder or no answer. */
    @Suppress("DEPRECATION")
    fun getAddress(context: Context, latitude: Double, longitude: Double): Address? {
        if (latitude == 0.0 && longitude == 0.0) return null
        if (!Geocoder.isPresent()) return null
        return try {
            Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
