/*
 * Intercepts a gesture only once it becomes a mostly downward, one-finger move past the touch
 * slop. From then on, onTouchEvent moves the view with the finger and reports the fade, and the
 * release decides between dismissing and springing back. Taps, and sideways or upward moves, stay
 * with the children.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Page of the detail screen that a vertical drag moves down and fades: the listener gets the
 * background alpha while dragging, and on release either onDismiss (dragged past a quarter of
 * the height) or onDragCancel (the page springs back).
 */
class DismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    interface OnDismissListener {
        fun onDragCancel()

        fun onDrag(bgAlpha: Float)

        fun onDismiss()
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dismissListener: OnDismissListener? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun setDismissListener(listener: OnDismissListener?) {
        dismissListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                // Each new gesture starts out undecided.
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // Example: with a slop of 16 px, a move of 20 px down and 5 px across starts a
                // drag, while 20 px down and 30 px across does not.
                if (ev.pointerCount == 1 && dy > touchSlop && dy > abs(ev.rawX - downX)) dragging = true
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        // Moves back above the starting point are clamped to 0, so the page never rises above its
        // place.
        val dy = (event.rawY - downY).coerceAtLeast(0f)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                translationY = dy
                // Example: with a height of 2000 and dy 500, the alpha is 0.75; coerceAtLeast(1)
                // avoids dividing by zero before layout.
                dismissListener?.onDrag(1f - (dy / height.coerceAtLeast(1)).coerceIn(0f, 1f))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Example: with a height of 2000, a release beyond 500 px dismisses; in that case
                // the translation is left as it is.
                if (dy > height / 4f) {
                    dismissListener?.onDismiss()
                } else {
                    translationY = 0f
                    dismissListener?.onDragCancel()
                }
            }
        }
        return true
    }
}
