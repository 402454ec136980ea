/*
 * Builds its thumb in code: an 8 by 48 dp rounded bar added to this frame. The host attaches the
 * list once and calls updateScrollPosition as the list scrolls. Without an attached list, the call
 * does nothing.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A thumb along the right edge of a list: updateScrollPosition moves it to the list's scroll
 * fraction. The host drags the list through the thumb's touch listener (getScrollbar()).
 */
class FastScrollBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val thumb = View(context)
    private var recyclerView: RecyclerView? = null

    init {
        val density = resources.displayMetrics.density
        thumb.background = GradientDrawable().apply {
            setColor(Color.argb(0xCC, 0x5F, 0x63, 0x68))
            cornerRadius = 4 * density
        }
        addView(thumb, LayoutParams((8 * density).toInt(), (48 * density).toInt()))
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun getScrollbar(): View = thumb

    fun updateScrollPosition() {
        val rv = recyclerView ?: return
        // The range is how far the list can scroll; a range of 0 or less, when the content fits,
        // keeps the thumb at the top.
        val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
        val fraction = if (range > 0) rv.computeVerticalScrollOffset().toFloat() / range else 0f
        // Example: an offset of 500 in a range of 1000, on a 1000 px bar with a 100 px thumb,
        // places the thumb at 450 px.
        thumb.translationY = fraction * (height - thumb.height).coerceAtLeast(0)
    }
}
