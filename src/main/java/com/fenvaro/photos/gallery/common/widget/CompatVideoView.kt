/*
 * Wraps the VideoView's own prepared callback in init, so the flag is set before any listener
 * given through setOnPreparedListener runs; setVideoURI clears the flag for each new source. start
 * posts a repeating tick that reports the position. The tick stops rescheduling itself once the
 * video is no longer playing.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/**
 * VideoView that tells whether its video is prepared and reports the playing position (state 1
 * playing, 0 paused) to an OnProgressListener every half second while it plays.
 */
class CompatVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {
    fun interface OnProgressListener {
        fun onProgress(state: Int, position: Long, duration: Long)
    }

    private var prepared = false
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var progressListener: OnProgressListener? = null
    private val progressTick = object : Runnable {
        override fun run() {
            progressListener?.onProgress(if (isPlaying) 1 else 0, currentPosition.toLong(), duration.toLong())
            // Example: 3 seconds of playback give about six reports with state 1; after a pause,
            // the next tick reports state 0 and the loop ends until start is called again.
            if (isPlaying) postDelayed(this, 500)
        }
    }

    init {
        super.setOnPreparedListener { mp ->
            prepared = true
            preparedListener?.onPrepared(mp)
        }
    }

    fun isPrepared(): Boolean = prepared

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        preparedListener = l
    }

    fun setOnProgressListener(listener: OnProgressListener?) {
        progressListener = listener
    }

    override fun setVideoURI(uri: android.net.Uri?) {
        prepared = false
        super.setVideoURI(uri)
    }

    override fun start() {
        super.start()
        // Removed first so that repeated start calls never run two ticks at once.
        removeCallbacks(progressTick)
        post(progressTick)
    }
}
