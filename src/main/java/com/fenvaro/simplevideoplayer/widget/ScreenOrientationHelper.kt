/*
 * Switches the activity's requested orientation between portrait and landscape, either by
 * following the device sensor or on demand. A sensor listener maps rotation angles to a requested
 * orientation, and toggleOrientation flips it by hand. Both paths share the isPortrait flag, so a
 * new request goes out only when that flag says the screen is in the other mode. The listener
 * reports nothing until enableListener is called, and disableListener stops it.
 */
package com.fenvaro.simplevideoplayer.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

@SuppressLint("SourceLockedOrientationActivity")
class ScreenOrientationHelper(mActivity: Activity) {
     /**
      * Records the mode last requested, not the actual display rotation; it starts as true on the
      * assumption that the activity opens in portrait.
      */
     private var isPortrait: Boolean = true
     private val activity: Activity = mActivity
     private val orientationListener: OrientationEventListener

    init {
        orientationListener = object : OrientationEventListener(mActivity) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles outside the four bands leave the request unchanged, so 45 degrees keeps
                // the current mode; so does ORIENTATION_UNKNOWN (-1), because no band includes it.
                if (70 <= orientation && 110 >= orientation) { // 反向横屏
                    if (isPortrait) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        isPortrait = false
                    }
                } else if (161 <= orientation && 200 >= orientation) { // 反向竖屏
                    if (!isPortrait) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                        isPortrait = true
                    }
                } else if (251 <= orientation && 290 >= orientation) { // 横屏
                    if (isPortrait) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        isPortrait = false
                    }
                } else if ((340 <= orientation && 360 >= orientation) || (0 <= orientation && 19 >= orientation)) { // 竖屏
                    if (!isPortrait) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        isPortrait = true
                    }
                }
            }
        }
    }

     fun enableListener() {
        orientationListener.enable()
    }

     fun disableListener() {
        orientationListener.disable()
    }

     fun toggleOrientation() {
        if (isPortrait)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        isPortrait = !isPortrait
    }

     fun isPortrait(): Boolean {
        return isPortrait
    }

}
