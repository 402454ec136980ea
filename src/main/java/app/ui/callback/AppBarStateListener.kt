/*
 * Turns each AppBarLayout offset into one of three states: an offset of 0 is expanded, an offset
 * at or past the total scroll range is collapsed, and anything between is IDLE. onStateChanged
 * fires only when the state differs from the last one seen.
 */
package app.ui.callback

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * 抽象的 AppBar 状态监听器，用于监听 AppBarLayout 的展开、折叠或中间状态。
 */
abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {
    enum class State {
        /** 完全展开 */
        EXPANDED,

        /** 完全折叠 */
        COLLAPSED,

        /** 正在向上或向下滚动（中间状态） */
        IDLE
    }

    /**
     * Starts as IDLE, so if the first offset is between the two ends, no callback is made.
     */
    private var state = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        if (i == 0) {
            // 完全展开
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED)
            }
            state = State.EXPANDED
        } else if (abs(i) >= appBarLayout.getTotalScrollRange()) {
            // 完全折叠
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED)
            }
            state = State.COLLAPSED
        } else {
            // 正在滚动
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE)
            }
            state = State.IDLE
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
