package photos.util

import android.app.Activity
import androidx.core.content.ContextCompat

object StatusBarHelper {
    /** Paints the status bar with the colour resource colorRes. */
    fun setStatusBarColor(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}
