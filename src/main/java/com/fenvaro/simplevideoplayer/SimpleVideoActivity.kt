package com.fenvaro.simplevideoplayer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.simplevideoplayer.widget.SimplePlayerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem

/**
 * Plays the video of the intent's data in a SimplePlayerView, titled by "extra_title"; the player
 * is released with the screen.
 */
class SimpleVideoActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("extra_title")
        val playerView = SimplePlayerView(this, null)
        setContentView(playerView)
        player = ExoPlayer.Builder(this).build().also {
            playerView.player = it
            intent.data?.let { uri -> it.setMediaItem(MediaItem.fromUri(uri)) }
            it.prepare()
            it.playWhenReady = true
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
