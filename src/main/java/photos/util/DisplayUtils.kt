/*
 * Converts dp to pixels and reports the screen size from the system display metrics.
 */
package photos.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object DisplayUtils {

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels


    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Truncates rather than rounds: 10 dp at density 2.625 gives 26.25, which is returned as 26.
     */
    fun dpToPx(context: Context, dpVal: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal.toFloat(), context.resources.displayMetrics
        ).toInt()
    }

}
