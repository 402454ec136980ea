/*
 * Turns pinch gestures on a media list into single zoom-in and zoom-out callbacks, while
 * one-finger touches scroll as usual. The view is its own touch listener: onTouch counts fingers
 * and, when a second one lands, blocks the parent and MediaLayoutManager scrolling. onTouchEvent
 * then feeds the ScaleGestureDetector and consumes events while two fingers, a scale or the lock
 * are active. UP or CANCEL clears the lock and posts the release.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager

class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr),
    ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * Gets one call per recognised pinch: onZoomIn when the fingers spread, onZoomOut when they
     * close.
     */
    interface ScaleCallback{

        fun onZoomIn()
        fun onZoomOut()

    }

    /**
     * Fingers down as seen by onTouch: 1 on the first down, then raised and lowered with extra
     * pointers, and 0 on UP or CANCEL.
     */
    private var pointerCount = 0

    private var scaleCallback : ScaleCallback? = null
    /**
     * Time in millis of the last zoom callback; a callback fires only when more than 500 ms have
     * passed since it.
     */
    private var lastScaleTime = 0L

    var onScaleListener: ScaleCallback?
        get() {
            return scaleCallback
        }
        set(listener) {
            scaleCallback = listener
        }

    /**
     * Stays true after a pinch until UP or CANCEL, so one remaining finger cannot scroll the list.
     */
    private var scaleLocked = false

    init {
        setOnTouchListener(this)
        if (itemAnimator is DefaultItemAnimator){
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    private val scaleDetector = ScaleGestureDetector(context, this)

    /**
     * Prevents the parent from stealing touch events while we are scaling.
     */
    private fun blockParentTouch() {
        parent.requestDisallowInterceptTouchEvent(true)
        if (layoutManager is MediaLayoutManager) {
            (layoutManager as MediaLayoutManager).setScrollEnabled(false)
        }
        // unblockParentTouch leaves this set; only onTouch clears it.
        scaleLocked = true
    }

    private fun unblockParentTouch() {
        parent.requestDisallowInterceptTouchEvent(false)
        if (layoutManager is MediaLayoutManager) {
            (layoutManager as MediaLayoutManager).setScrollEnabled(true)
        }
    }

    /**
     * If we're scaling we want to consume all touch events to prevent what we're scaling from
     * actually changing.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {

        // This feeds the scale detector.
        scaleDetector.onTouchEvent(ev)

        // Consuming the event stops RecyclerView from scrolling. scaleLocked stays set after the
        // fingers drop to one and is only cleared on ACTION_UP or ACTION_CANCEL.
        return pointerCount >= 2 || // Force multi-touch events to the scale detector
                scaleDetector.isInProgress || // Force events if we're already scaling
                scaleLocked ||
                super.onTouchEvent(ev)
    }
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        blockParentTouch()

        // scaleFactor is the span ratio since the last onScale that returned true, so returning
        // false lets it grow. A 200 px span widening to 300 px reaches 1.5 and zooms in; narrowing
        // to 120 px reaches 0.6 and zooms out.
        if(detector != null && detector.scaleFactor >= 1.5){
            // Within 500 ms of the last callback a threshold hit still returns true, which resets
            // the baseline without firing again.
            if(System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                scaleCallback?.onZoomIn()
            }
            return true
        } else if (detector != null && detector.scaleFactor <= 0.6){
            if(System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                scaleCallback?.onZoomOut()
            }
            return true
        }

        return false;
    }

    /**
     * Change animations are on only between onScaleBegin and onScaleEnd, so grid changes made from
     * a zoom callback can animate.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (itemAnimator is DefaultItemAnimator){
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = true
        }
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = true
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (itemAnimator is DefaultItemAnimator){
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action!! and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pointerCount = 1
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pointerCount = 0
                scaleLocked = false
                // Posted, so the parent and layout manager are released only after this UP or CANCEL event
                // finishes dispatching.
                this.post {
                    unblockParentTouch()
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerCount++
                blockParentTouch()
                // Returning true marks the event handled, so View dispatch skips onTouchEvent for
                // it.
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                pointerCount--
            }
        }
        return false
    }

}
