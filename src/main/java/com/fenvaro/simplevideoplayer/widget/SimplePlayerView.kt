/*
 * Extends ExoPlayer's PlayerView so that touches go through a gesture detector. A confirmed single
 * tap is passed on as a click, and a double tap flips the player's playWhenReady, which toggles
 * playback.
 */
package com.fenvaro.simplevideoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.PlayerView
import androidx.core.view.GestureDetectorCompat

class SimplePlayerView(context: Context, attributeSet: AttributeSet?) :
    PlayerView(context, attributeSet) {

    private val gestureDetector: GestureDetectorCompat

    init {
        gestureDetector = GestureDetectorCompat(context, object :
            GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                Log.d("TAG", "onSingleTapConfirmed")
                // Routing the tap through performClick lets click listeners and accessibility
                // services see it.
                performClick()
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                Log.d("TAG", "onSingleTapConfirmed")
                // Toggle play/pause on double tap
                player?.run {
                    setPlayWhenReady(!playWhenReady)
                }
                return true
            }
        })
    }


    /**
     * Touches are consumed only while a player is attached; without one, returning false lets the
     * event reach other handlers.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (player != null) {
            gestureDetector.onTouchEvent(event)
            return true
        }
        return false
    }


}
