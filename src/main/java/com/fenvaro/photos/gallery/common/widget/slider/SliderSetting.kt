package com.fenvaro.photos.gallery.common.widget.slider

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The slideshow's choices, kept in the app's default preferences: seconds per item, shuffle,
 * loop, reverse order, and whether images and videos are shown.
 */
class SliderSetting(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun intervalSeconds(): Int = preferences.getInt("slider_interval_seconds", 3)

    fun isShuffle(): Boolean = preferences.getBoolean("slider_shuffle", false)

    fun isLoop(): Boolean = preferences.getBoolean("slider_loop", true)

    fun isReverse(): Boolean = preferences.getBoolean("slider_reverse", false)

    fun isImageEnabled(): Boolean = preferences.getBoolean("slider_image", true)

    fun isVideoEnabled(): Boolean = preferences.getBoolean("slider_video", true)
}
