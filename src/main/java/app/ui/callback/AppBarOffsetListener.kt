/*
 * Reports how much of the app bar is still visible: the total scroll range minus the absolute
 * offset, which is zero when fully collapsed.
 */
package app.ui.callback

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        val offset: Int = appBarLayout.getTotalScrollRange() - abs(i)
        onScrollOffset(offset)
    }

    abstract fun onScrollOffset(i: Int)
}
