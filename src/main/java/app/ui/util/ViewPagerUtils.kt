/*
 * Uses reflection to reach ViewPager2's inner RecyclerView and triple its private touch slop, so a
 * drag must travel three times as far before paging starts.
 */
package app.ui.util

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.reduceDragSensitivity() {
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    // Each call multiplies the current value again, so two calls give nine times the original
    // slop.
    touchSlopField.set(recyclerView, touchSlop * 3)
}
