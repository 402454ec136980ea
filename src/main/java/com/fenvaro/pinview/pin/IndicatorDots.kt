/*
 * Draws a row of round dots, one per PIN digit. setPinLength rebuilds the child views, and
 * updateDot repaints them, filling the first n dots and outlining the rest.
 */
package com.fenvaro.pinview.pin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/** One dot per PIN digit, filled for the digits typed so far. */
class IndicatorDots @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var pinLength = 4
    private var indicatorType = 0

    init {
        gravity = Gravity.CENTER
        setPinLength(pinLength)
    }

    fun setPinLength(length: Int) {
        pinLength = length
        removeAllViews()
        // 14 dp in pixels: at density 2.0 each dot is 28 px with a 14 px margin on either side.
        val size = (14 * resources.displayMetrics.density).toInt()
        repeat(length) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        // New dots start empty, so changing the length also clears any progress that was shown.
        updateDot(0)
    }

    /** 0: fixed dots, the typed ones filled. */
    fun setIndicatorType(type: Int) {
        indicatorType = type
    }

    fun updateDot(length: Int) {
        for (i in 0 until childCount) {
            // Each pass sets a fresh drawable, so a dot that was filled loses its fill when the
            // count drops.
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                if (i < length) setColor(Color.rgb(0x1A, 0x73, 0xE8)) else setStroke(3, Color.rgb(0x9A, 0xA0, 0xA6))
            }
        }
    }
}
