/*
 * Shows one image handed in by an ACTION_VIEW intent. onCreate binds the views, adds the banner ad
 * and the optional gift widget, and checks the intent. It then queries the content URI on a
 * background coroutine and fills the zoomable image view and the titles on the UI thread. Taps and
 * zooms switch full-screen mode through applyFullScreen, which hides or shows the toolbar, the ad
 * and the bottom bar. Share, set and the toolbar menu act on imageItem. The mute and play buttons
 * and the MediaPlayer callbacks act on the video views.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Intent
import android.database.Cursor
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.gallery.source.Defaults
import app.gallery.source.util.DateUtils
import app.ui.R
import app.ui.util.immerseNavigationBar
import lib.media.photos.gallery.common.util.GalleryCallbackHelper

import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.simplevideoplayer.SimpleVideoActivity
import com.google.android.gms.ads.AdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * Serves as the click listener for the share, set, mute and play views and supplies the
 * MediaPlayer prepared, info and completion callbacks.
 */
class ActionViewActivity : AppCompatActivity(), View.OnClickListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener {

    private lateinit var container: FrameLayout
    /**
     * Holds the current mode. A tap flips it, and the first zoom change while not full-screen sets
     * it to true. Both image listeners read it to pick the next mode.
     */
    private var fullScreen = false
    private lateinit var toolbar: Toolbar

    private lateinit var bottomBar: LinearLayout

    private lateinit var imageView: SubsamplingScaleImageView
    private lateinit var videoView: CompatVideoView


    private lateinit var videoLayout: FrameLayout
    private lateinit var muteButton: ImageView
    private lateinit var playButton: TextView
    private lateinit var titleView: AppCompatTextView
    private lateinit var subTitleView: AppCompatTextView

    private lateinit var bannerAdLayout: FrameLayout

    /**
     * Nullable, so hideControls, showControls and onDestroy reach it only through safe calls.
     */
    private var adView: AdView? = null

    private var audioManager: AudioManager? = null


    /**
     * Set on the UI thread only after the cursor yields an item. Until then, share, set and the
     * info menu do nothing.
     */
    private var imageItem: ImageItem? = null
    private var videoItem: VideoItem? = null

    /**
     * Kept so that onDestroy can cancel the background load.
     */
    private var loadJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_view)

        immerseNavigationBar(Defaults.limit == 2)

        toolbar = findViewById(R.id.welnenor_detail_toolbar)
        imageView = findViewById(R.id.iv_pager_image)
        titleView = findViewById(R.id.tv_title)
        subTitleView = findViewById(R.id.tv_subtitle)
        container = findViewById(R.id.container)
        bottomBar = findViewById(R.id.bottom_bar)

        bannerAdLayout = findViewById(R.id.detail_bannerAd)

        videoView = findViewById(R.id.welnenor_detail_video)
        videoLayout = findViewById(R.id.video_layout)
        muteButton = findViewById<ImageView>(R.id.welnenor_detail_video_mute).apply {
            setOnClickListener(this@ActionViewActivity)
        }
        playButton = findViewById<TextView>(R.id.welnenor_detail_video_playVideo).apply {
            setOnClickListener(this@ActionViewActivity)
        }

        if (GiftConfig.isGiftEnabled(this) && !PromotionManager.isGiftHidden()) {
            (findViewById<GiftSwitchView>(R.id.gift_switch_view)).apply {
                bindLifecycle(lifecycle)
                visibility = View.VISIBLE
                PromotionManager.showGift(
                    this@ActionViewActivity,
                    this
                )
            }
        }

        // When limit is 2, the themed back icon and the private title and subtitle colors are
        // used. Otherwise the plain icon and the layout's colors stay.
        if (Defaults.limit != 2) {
            toolbar.setNavigationIcon(R.drawable.ic_back)
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back_themed)

            titleView.setTextColor(ContextCompat.getColor(this, R.color.colorPrivateTitle))
            subTitleView.setTextColor(ContextCompat.getColor(this, R.color.colorPrivate))
        }



        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        findViewById<View>(R.id.share).setOnClickListener(this)
        findViewById<View>(R.id.set).setOnClickListener(this)

        // The banner is created before the intent check, so it exists even when the activity
        // finishes at once. onDestroy still removes and destroys it.
        adView = AdHelper.getInstance().createBannerAd(applicationContext, bannerAdLayout)

        val action = intent.action
        val uri: Uri? = intent.data
        val type = intent.type
        // Only ACTION_VIEW with a data URI goes on. An ACTION_SEND intent, or a view intent
        // without a URI, finishes the activity right away.
        if (action != Intent.ACTION_VIEW || uri == null) {
            finish()
            return
        }
        setupToolbar()

        // The content resolver query runs on Dispatchers.Default, and view changes go through
        // runOnUiThread. The scope is not tied to the lifecycle, so only onDestroy cancels it.
        loadJob = CoroutineScope(Dispatchers.Default).launch {
            if (type != null) {
                if (type.contains("image")) {
                    runOnUiThread {
                        bottomBar.visibility = View.VISIBLE
                        videoView.visibility = View.GONE
                    }
                    // Any failure in the query or in parsing the row is swallowed, and the image
                    // view stays hidden.
                    try {
                        // The projection comes from ImageItem.CREATOR, so fromCursor finds the
                        // columns it reads. With no selection, only the first row returned is
                        // used.
                        val cursor: Cursor? = contentResolver.query(
                            uri,
                            ImageItem.CREATOR.getProjection(),
                            null, null, null
                        )
                        // The "== true" test covers both a null cursor and an empty result. In
                        // either case nothing is shown.
                        if (cursor?.moveToFirst() == true) {
                            val item = ImageItem.CREATOR.fromCursor(cursor)
                            item?.run {
                                runOnUiThread {
                                    // The posted block can run after the activity is destroyed. It
                                    // returns early so that no views of a finished activity are
                                    // touched.
                                    if (isDestroyed) return@runOnUiThread
                                    imageItem = this@run
                                    imageView.apply {
                                        visibility = View.VISIBLE
                                        // -1: take the orientation from the EXIF data
                                        setOrientation(-1)
                                        // Limits the resolution of decoded tiles and caps the
                                        // maximum zoom in terms of pixel density.
                                        setMinimumTileDpi(160)
                                        setMinimumDpi(80)
                                        setImage(
                                            ImageSource.uri(uri)
                                        )
                                        titleView.text = dateText
                                        subTitleView.text = DateUtils.formatDate(this@run.id)

                                        // A tap toggles the mode both ways.
                                        setOnClickListener {
                                            applyFullScreen(!fullScreen)
                                        }
                                        setOnStateChangedListener(object :
                                            SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                                            override fun onScaleChanged(scale: Float, origin: Int) {
                                                // Any scale change enters full-screen mode but never
                                                // leaves it. Only a tap returns to normal mode.
                                                if (!fullScreen) {
                                                    applyFullScreen(!fullScreen)
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        }
                        cursor?.close()
                    } catch (_: Exception) {
                    }
                }
            }
        }

    }

    override fun onClick(v: View?) {
        // Dispatches on the view id. A null view matches no branch.
        when (v?.id) {
            R.id.set -> {
                // Hands the item's URI and MIME type to the callback from the helper's proxy. If
                // any link in that chain is null, the click does nothing.
                imageItem?.let {
                    GalleryCallbackHelper.getProxy()?.getWelneNorCallback()?.display(
                        this,
                        it.getUriForContext(this),
                        it.mimeType
                    )
                }
            }
            R.id.share -> {
                imageItem?.let {
                    // Builds an ACTION_SEND intent with the item's URI as the stream and its MIME
                    // type, then wraps it in a chooser.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(
                            Intent.EXTRA_STREAM,
                            it.getUriForContext(this@ActionViewActivity)
                        )
                        type = it.mimeType
                    }
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            getString(R.string.s_share_nt)
                        )
                    )
                }
            }
            R.id.welnenor_detail_video_mute -> {
                // Each click flips the button's selected state and passes the opposite value to
                // setStreamMute. For example, a button that turns selected unmutes STREAM_MUSIC.
                val mute = !muteButton.isSelected
                muteButton.isSelected = mute
                audioManager?.let {
                    it.setStreamMute(AudioManager.STREAM_MUSIC, !mute)
                }
            }
            R.id.welnenor_detail_video_playVideo -> {
                // Pauses the inline video, then opens SimpleVideoActivity with the media URI and
                // the file name as "extra_title". Either "!!" throws if its value is null.
                videoItem?.let {
                    videoView.pause()
                    val intent =
                        Intent(this, SimpleVideoActivity::class.java)
                            .apply {
                                data = it.getMediaUri()!!
                                putExtra(
                                    "extra_title",
                                    it.fileName!!
                                )
                            }
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Switches between full-screen and normal mode.
     */
    private fun applyFullScreen(mFullscreen: Boolean) {
        // The field is updated even below Lollipop, where nothing else changes and the controls
        // keep their visibility.
        fullScreen = mFullscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            val decorView = window.decorView
            val currentOptions = decorView.systemUiVisibility
            // The three flags are ORed into, or masked out of, the current value, so the other
            // system UI bits survive. For example, LAYOUT_STABLE stays set in both directions.
            val uiOptions: Int = if (mFullscreen) {
                (currentOptions
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            } else {
                (currentOptions
                        and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                        and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                        and View.SYSTEM_UI_FLAG_IMMERSIVE.inv())
            }
            // The window FULLSCREEN flag follows the same direction as the system UI flags, and
            // the controls are hidden or shown to match.
            if (mFullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                hideControls()
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                showControls()
            }
            decorView.systemUiVisibility = uiOptions
        }
    }

    private fun setupToolbar() {
        // This runs after onCreate chose the navigation icon, so it keeps the themed icon used
        // when Defaults.limit == 2.
        toolbar.setNavigationIcon(
            if (Defaults.limit == 2) R.drawable.ic_back_themed else R.drawable.ic_back
        )
        toolbar.setNavigationOnClickListener { finish() }
        // Every item in menu_bottom goes to the single listener below.
        toolbar.inflateMenu(R.menu.menu_bottom)
        toolbar.setOnMenuItemClickListener(menuItemClickListener)
    }

    /**
     * Created lazily on first use in setupToolbar. Any menu item opens MediaInfoSheet for the
     * loaded image. It returns true even when no image is loaded, so the click is always consumed.
     */
    private val menuItemClickListener by lazy {
        Toolbar.OnMenuItemClickListener {
            imageItem?.let {
                val bottomSheetFragment =
                    MediaInfoSheet.newInstance(it)
                bottomSheetFragment.show(
                    supportFragmentManager,
                    MediaInfoSheet::class.simpleName
                )
            }
            true
        }
    }

    private fun hideControls() {
        // INVISIBLE keeps the toolbar's space in the layout, while the ad and the bottom bar are
        // removed with GONE.
        toolbar.visibility = View.INVISIBLE
        container.setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.colorFullScreenBackground
            )
        )
        adView?.visibility = View.GONE
        bottomBar.visibility = View.GONE
    }

    /**
     * Mirrors hideControls, restoring the toolbar, the ad, the bottom bar and the detail
     * background.
     */
    private fun showControls() {
        toolbar.visibility = View.VISIBLE
        container.setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.colorDetailBackground
            )
        )
        adView?.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only forwards to the superclass. No permission result is handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The load has no suspension points, so cancel cannot stop a query already running. The
        // isDestroyed check covers any result posted afterwards.
        loadJob?.cancel()
        // Detaches the banner from its layout before destroying the ad.
        bannerAdLayout.removeAllViews()
        adView?.destroy()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Mutes the music stream before playback. On M and later it mutes only if the stream is
        // not already muted, and below M it always mutes. The mute button is enabled only once the
        // player is prepared.
        audioManager?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isStreamMute(AudioManager.STREAM_MUSIC)) {
                    setStreamMute(AudioManager.STREAM_MUSIC, true)
                }
            } else {
                setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }
        muteButton.isEnabled = true
        videoView.start()
    }

    /**
     * Nothing happens when playback ends.
     */
    override fun onCompletion(mp: MediaPlayer?) {

    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning false reports every info event as unhandled.
        return false
    }
}
