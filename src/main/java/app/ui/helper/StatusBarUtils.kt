package app.ui.helper

import android.app.Activity
import android.view.WindowManager

object StatusBarUtils {
    /** Lets the content show through the status bar (before API 23, where its icons can't turn dark). */
    @JvmStatic
    fun setTranslucentStatus(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
