/*
 * Turns the AppBarLayout's scroll offset into a value that runs linearly from MIN_FOLD when fully
 * expanded to MAX_FOLD when fully collapsed. For example, with MIN_FOLD 0 and MAX_FOLD 100, a
 * half-collapsed bar gives 50.
 */
package app.ui.callback

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarFractionListener(
    private val MIN_FOLD: Int,
    private val MAX_FOLD: Int
) :
    AppBarLayout.OnOffsetChangedListener {
    private var lastAlpha = 0f
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        val total: Int = appBarLayout.getTotalScrollRange()
        val valid: Int = total - abs(i)

        // Make it a valid percent float
        val validP = valid.toFloat() / total

        // Calc the animation value
        val value = MAX_FOLD + (MIN_FOLD - MAX_FOLD) * validP

        // Only changed values are passed on.
        if (lastAlpha != value) {
            lastAlpha = value
            onValueChanged(value)
        }
    }

    abstract fun onValueChanged(value: Float)
}
