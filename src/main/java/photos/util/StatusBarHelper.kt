package photos.util

import android.app.Activity

object StatusBarHelper {
    /** Paints the status bar in the given colour. */
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
