/*
 * Shows one media item as a pager page, layering a Glide-loaded preview in a plain ImageView over
 * either a SubsamplingScaleImageView for images or a CompatVideoView for videos. onCreate reads
 * the item from arguments, onCreateView binds the views, and onViewCreated wires the listeners and
 * starts the preview load. When that load succeeds it calls loadMedia to start the full image or
 * video. Drag, pause, completion and readiness events then swap visibility between the preview and
 * the full view. The public methods read the lateinit views, so they only work after onCreateView
 * has run.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import welnenor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

internal class MediaDetailFragment : Fragment(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    companion object Factory {
        /**
         * Only the item goes into the arguments bundle, under the key onCreate reads back, while
         * the callbacks and the drag flag are assigned straight to fields.
         */
        fun newInstance(
            mediaItem: MediaItem,
            pagerCallback: MediaPagerAdapter.PagerCallback,
            onDismissListener: DismissFrameLayout.OnDismissListener,
            drag: Boolean,
        ): MediaDetailFragment {
            return MediaDetailFragment().apply {
                this.pagerCallback = pagerCallback
                this.mOnDismissListener = onDismissListener
                dragging = drag
                arguments = Bundle().apply {
                    putParcelable("mediaItem", mediaItem)
                }
            }
        }
    }

    /**
     * Stays null if the arguments lack the item, and most methods then do nothing.
     */
    private var mediaItem: MediaItem? = null;
    private lateinit var imageView: SubsamplingScaleImageView
    private lateinit var imageViewNoScale: ImageView
    private lateinit var mVideoView: CompatVideoView
    /**
     * Set by the scale view's onReady; once true, loadMedia and the delayed retry in
     * updateDragState skip loading.
     */
    private var imageReady = false;
    /**
     * While true, loadMedia defers image loading, and onViewCreated picks a crossfade instead of a
     * reduced-size preview.
     */
    private var dragging = false;
    // Start playback once the video has been prepared
    private var playWhenPrepare = false;
    /**
     * Records that the drag paused a playing video, so onDragCancel resumes only in that case.
     */
    private var playAfterDragDown = false;
    /**
     * Keeps the scale view hidden after a cancelled drag if its image failed to load.
     */
    private var loadError = false;
    /**
     * Gates auto-play in onPrepared.
     */
    private var userVisible = false;

    var pagerCallback: MediaPagerAdapter.PagerCallback? = null
    private lateinit var mOnDismissListener: DismissFrameLayout.OnDismissListener
    /**
     * Installed on the root DismissFrameLayout in onViewCreated; it shows the static preview while
     * dragging, restores the live view on cancel, then forwards each event to the outer listener
     * if one was set.
     */
    private val dismissFrameCallback = object : DismissFrameLayout.OnDismissListener {

        // For images the scale view returns unless it failed to load; for videos playback resumes
        // only if onDrag paused it.
        override fun onDragCancel() {
            if (mediaItem is ImageItem) {
                if (!loadError) {
                    imageView.visibility = View.VISIBLE
                    imageViewNoScale.visibility = View.GONE
                }
            } else if (playAfterDragDown) {
                playAfterDragDown = false;
                imageViewNoScale.visibility = View.GONE
                mVideoView.visibility = View.VISIBLE
                mVideoView.start()
            }
            if (::mOnDismissListener.isInitialized) mOnDismissListener.onDragCancel()
        }

        override fun onDrag(bgAlpha: Float) {
            imageViewNoScale.visibility = View.VISIBLE
            if (mediaItem is ImageItem) {
                imageView.visibility = View.GONE
            } else {
                mVideoView.visibility = View.GONE
                if (mVideoView.isPlaying) {
                    mVideoView.pause()
                    playAfterDragDown = true;
                }
            }
            if (::mOnDismissListener.isInitialized) mOnDismissListener.onDrag(bgAlpha)
        }

        override fun onDismiss() {
            if (::mOnDismissListener.isInitialized) mOnDismissListener.onDismiss();
        }
    }

    fun isVideoPlaying(): Boolean {
        return mVideoView.isPlaying
    }

    /**
     * INVISIBLE keeps the video and scale views in the layout, unlike GONE.
     */
    fun showPlaceholder() {
        pauseVideo()
        mVideoView.visibility = View.INVISIBLE;
        imageView.visibility = View.INVISIBLE;
        imageViewNoScale.visibility = View.VISIBLE;
    }

    /**
     * Runs from the preview's onResourceReady, so a failed preview never starts the full load.
     * Images are skipped while dragging and retried by updateDragState; videos get their URI set,
     * which leads to onPrepared.
     */
    private fun loadMedia() {
        if (imageReady) return;
        mediaItem?.let { media ->
            media.getMediaUri()?.let {
                if (media is ImageItem) {
                    if (dragging) return;
                    imageView.setImage(
                        ImageSource.uri(it)
                    )
                } else {
                    mVideoView.setVideoURI(it)
                }
            }
        }

    }

    /**
     * If the video is not yet prepared, the request is stored in playWhenPrepare so onPrepared
     * calls back here. At position 0 the preview stays until onInfo reports rendering start, while
     * a resumed position hides it and reports playback at once.
     */
    fun playVideo() {
        if (!mVideoView.isPlaying && mVideoView.isPrepared()) {
            imageViewNoScale.visibility = View.GONE
            mVideoView.visibility = View.VISIBLE;
            mVideoView.start()
            if (mVideoView.currentPosition != 0) {
                imageViewNoScale.visibility = View.INVISIBLE
                pagerCallback?.onPlaybackStarted(true)
            }
            return
        }
        playWhenPrepare = true;
    }

    /**
     * Only image items react. Because loadMedia skips images while dragging, ending a drag before
     * the image is ready retries the load after 300 ms.
     */
    fun updateDragState(drag: Boolean) {
        dragging = drag;
        mediaItem?.let {
            if (it !is ImageItem) return;
            if (dragging) {
                imageViewNoScale.visibility = View.VISIBLE;
                imageView.visibility = View.GONE;
            } else {
                imageView.visibility = View.VISIBLE;
                if (!imageReady) {
                    // view is null once the view is destroyed, and imageReady is checked again
                    // because onReady may fire during the delay.
                    view?.postDelayed({
                        if (!imageReady) {
                            val uri = mediaItem?.getMediaUri();
                            uri?.let { u ->
                                imageView.setImage(ImageSource.uri(u))
                            }
                        }
                    }, 300)
                } else {
                    imageViewNoScale.visibility = View.GONE;
                }
            }
        }
    }


    fun pauseVideo() {
        if (mVideoView.isPlaying) {
            mVideoView.pause();
        }
    }

    fun setUserVisible(visible: Boolean) {
        userVisible = visible;
    }

    /**
     * The preview frame replaces the finished video before the pager is told.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        imageViewNoScale.visibility = View.VISIBLE;
        mVideoView.visibility = View.GONE;
        pagerCallback?.onVideoCompleted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mediaItem = it.getParcelable("mediaItem")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.welnenor_fragment_detail, container, false);
        imageView = view.findViewById(R.id.iv_pager_image)
        imageViewNoScale = view.findViewById(R.id.iv_image)
        mVideoView = view.findViewById(R.id.welnenor_detail_video)
        // -1 makes SubsamplingScaleImageView take the orientation from EXIF, and the two dpi
        // limits set tile resolution and how far the image can zoom.
        imageView.setOrientation(-1);
        imageView.setMinimumTileDpi(160);
        imageView.setMinimumDpi(80);
        imageView.setDoubleTapZoomScale(1.5f)
        mediaItem?.let {
            // The transition name lets a shared element transition match this preview by media id.
            view.tag = it.mediaId
            imageViewNoScale.transitionName = it.mediaId.toString()
        }

        view.findViewById<View>(R.id.welnenor_detail_click).setOnClickListener {
            pagerCallback?.onTap()
        }

        return view;
    }

    /**
     * Rendering start marks the first video frame, so the preview is hidden only then; returning
     * true marks the event as handled.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            pagerCallback?.onPlaybackStarted(true)
            imageViewNoScale.visibility = View.INVISIBLE;
            return true
        }
        return false;
    }

    /**
     * A paused page shows the still preview in place of the video surface.
     */
    override fun onPause() {
        super.onPause()
        mediaItem?.let {
            if (it is VideoItem) {
                if (mVideoView.isPlaying) {
                    mVideoView.pause();
                }
                mVideoView.visibility = View.GONE;
                imageViewNoScale.visibility = View.VISIBLE;
            }
        }
    }

    /**
     * The flag is cleared before playVideo, which sets it again if the view still reports
     * unprepared.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (playWhenPrepare && userVisible) {
            playWhenPrepare = false;
            playVideo()
        }
    }


    /**
     * The cast needs the layout root to be a DismissFrameLayout. Without an item or URI only the
     * dismiss listener is set, and nothing loads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as DismissFrameLayout).setDismissListener(dismissFrameCallback)
        val item: MediaItem = mediaItem ?: return
        val uri = item.getMediaUri() ?: return
        imageViewNoScale.setOnClickListener {
            pagerCallback?.onTap()
        }
        val isVideoItem = (item is VideoItem)
        if (isVideoItem) {
            mVideoView.visibility = View.VISIBLE;
            imageView.visibility = View.GONE;
            mVideoView.setOnPreparedListener(this)
            mVideoView.setOnCompletionListener(this)
            mVideoView.setOnInfoListener(this)
            mVideoView.setOnClickListener {
                pagerCallback?.onTap()
            }
            // Any progress report hides the preview.
            mVideoView.setOnProgressListener(object : CompatVideoView.OnProgressListener {
                override fun onProgress(
                    state: Int,
                    position: Long,
                    duration: Long,
                ) {
                    imageViewNoScale.visibility = View.GONE
                }
            })
        } else {
            mVideoView.visibility = View.GONE;
            imageView.visibility = View.VISIBLE;
            imageView.setOnClickListener {
                pagerCallback?.onTap()
            }
            // onReady hides the preview, and onImageLoadError leaves the Glide image or error
            // drawable showing.
            imageView.setOnImageEventListener(object :
                SubsamplingScaleImageView.DefaultOnImageEventListener() {
                override fun onReady() {
                    super.onReady()
                    imageReady = true;
                    imageViewNoScale.visibility = View.GONE;
                }

                override fun onImageLoadError(e: Exception?) {
                    super.onImageLoadError(e)
                    loadError = true;
                }
            })
            // A scale change calls onTap whenever isZoomed returns false. With no callback the
            // comparison is null == false, so nothing happens.
            imageView.setOnStateChangedListener(object : SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                override fun onScaleChanged(newScale: kotlin.Float, origin: kotlin.Int) {
                    if ((pagerCallback?.isZoomed() == false)) {
                        pagerCallback?.onTap()
                    }
                }
            })
        }


        // Both outcomes report onMediaLoaded, and returning false lets Glide still put the image
        // or error drawable into the target. mediaItem is non-null here because onViewCreated
        // returned early otherwise.
        val glideRequest = Glide.with(this).load(uri).error(R.drawable.welnenor_detail_default_image)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: kotlin.Boolean,
                ): kotlin.Boolean {
                    pagerCallback?.onMediaLoaded(mediaItem!!)
                    return false;
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: kotlin.Boolean,
                ): kotlin.Boolean {
                    pagerCallback?.onMediaLoaded(mediaItem!!)
                    // The scale view stays hidden for 500 ms after the preview arrives, and
                    // loadMedia then starts the full load.
                    if (item is ImageItem) {
                        imageView.visibility = View.INVISIBLE
                        imageView.postDelayed({
                            imageView.visibility = View.VISIBLE
                        }, 500)
                    }
                    loadMedia()
                    return false
                }
            })
        // Outside a drag the preview decodes at 30% of the target size, so a 1080 px wide view
        // gets about a 324 px image.
        if (dragging) {
            glideRequest.transition(DrawableTransitionOptions.withCrossFade())
        } else {
            glideRequest.sizeMultiplier(0.3f)
        }
        if (isVideoItem) {
            glideRequest.fitCenter()
        }
        glideRequest.into(imageViewNoScale);
    }
}
