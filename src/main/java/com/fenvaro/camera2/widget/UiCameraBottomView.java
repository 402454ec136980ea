/*
 * Builds the camera bottom bar from a photo layout and a video layout, both inflated off the main
 * thread. onInflateFinished attaches each layout and wraps it in PhotoControls or VideoControls;
 * once both exist, it shows the one that matches cameraMode. The wrappers turn button taps and
 * ZoomAndShotView gestures into CameraBottomCallback calls, and the outer methods forward timer,
 * zoom and layout commands to them. A fragment-scoped MediaSaveViewModel publishes each saved URI,
 * which both wrappers store and show as the thumbnail. setCallback and setCameraMode must run
 * before inflation finishes, because each wrapper copies the callback and switch flag when built.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.fenvaro.camera2.CameraMode;
import com.fenvaro.camera2.UserPreference;
import com.fenvaro.camera2.utils.ClickUtils;
import com.fenvaro.camera2.view.CircleImageView;
import com.fenvaro.lib.cameracompat.CameraParams;
import com.fenvaro.lib.cameracompat.CompatConfig;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.google.android.material.imageview.ShapeableImageView;

import filter.camera.snap.photo.video.panorama.R;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class UiCameraBottomView extends FrameLayout implements AsyncLayoutInflater.OnInflateFinishedListener {
    /**
     * When true, onInterceptTouchEvent claims every gesture, so the child buttons and zoom views
     * receive none.
     */
    private boolean intercept = false;
    private final MediaItem mediaItem = null;
    /**
     * Obtained by bindViewModel from the callback's fragment; stays null if no fragment was
     * available when the video layout inflated.
     */
    private MediaSaveViewModel cameraViewModel;
    /**
     * Last mode from setCameraMode; while it is still null, onInflateFinished shows the video
     * layout, because only PHOTO selects the photo one.
     */
    private CameraMode cameraMode;
    /**
     * Null until the photo layout's async inflation completes, which is why every public forwarder
     * checks it first.
     */
    private PhotoControls photoControls;
    private VideoControls videoControls;
    /**
     * Copied into each wrapper when it is built, so a later setCallback does not reach wrappers
     * that already exist.
     */
    private CameraBottomCallback callback;
    /**
     * Also copied into the wrappers at build time; later values from setCameraMode change neither
     * wrapper's final copy.
     */
    private boolean switchCameraEnabled = false;

    /**
     * Toggles zoom on the photo shutter only; the video ZoomAndShotView keeps its own setting.
     */
    public void setPhotoZoomEnabled(boolean enabled) {
        if (photoControls != null) {
            photoControls.zoomAndShotView.setIsAllowZoom(enabled);
        }
    }

    /**
     * Sets the pause button directly; the next applyVideoLayout, applyThumbnailLayout or
     * applyDefaultLayout overwrites this visibility.
     */
    public void setVideoPauseEnable(boolean enabled) {
        if (videoControls != null) {
            videoControls.pauseButton.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /**
     * Builds a Glide request for uri, tied to view v, and loads it into the given image view;
     * placeHolderRes and icon_photo2 are both handed to the request builder.
     */
    private void loadThumbnail(View v, ShapeableImageView shapeableImageView, int placeHolderRes, Uri uri) {
        Glide.with(v)
                .load(uri)
                .f0(R.mipmap.icon_photo2)
                .n(placeHolderRes)
                .d()
                .o0(true)
                .k()
                .R0(0.1f)
                .into(shapeableImageView);
    }

    /**
     * Called only from onInflateFinished for the video layout. It needs a callback that returns a
     * fragment by then; otherwise no view model is obtained and thumbnails are never observed,
     * since nothing else calls it.
     */
    private void bindViewModel() {
        if (cameraViewModel == null) {
            if (callback != null && callback.getFragment() != null) {
                // ViewModelProvider returns the fragment's existing MediaSaveViewModel if one is
                // already stored, so this view shares it with others in the same fragment scope.
                cameraViewModel = new ViewModelProvider(callback.getFragment()).get(MediaSaveViewModel.class);
                // The save path is DCIM/Camera when CompatConfig.useDefaultSavePath is set.
                // Otherwise it comes from the pref_picture_save preference, which falls back to
                // the same DCIM/Camera path when unset.
                cameraViewModel.setSavePath(
                        CompatConfig.useDefaultSavePath ?
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera"
                                : UserPreference.getSharedPreferences(getContext()).getString("pref_picture_save",
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera"))
                        .getSavedUri().observe(callback.getFragment(),
                        new Observer<Uri>() {
                            @Override
                            public void onChanged(Uri uri) {
                                // LiveData delivers each new URI on the main thread. It goes to
                                // whichever wrappers exist: each stores it for thumbnail clicks
                                // and draws it using the icon_photo6 resource.
                                Log.e("MediaSaveViewModel2", "UiBottomView  observe  uri=" + uri);
                                if (photoControls != null) {
                                    photoControls.setThumbnailUri(uri);
                                    loadThumbnail(photoControls.rootView, photoControls.thumbnailView,
                                            R.mipmap.icon_photo6, uri);
                                }
                                if (videoControls != null) {
                                    videoControls.setThumbnailUri(uri);
                                    loadThumbnail(videoControls.rootView, videoControls.thumbnailView,
                                            R.mipmap.icon_photo6, uri);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Forwards to the photo shutter only; duration is passed on unchanged.
     */
    public void startProgressAnimation(long duration) {
        if (photoControls != null) {
            photoControls.zoomAndShotView.startProgressAnimation(duration);
        }
    }

    /**
     * This and the other video-side forwarders do nothing until the video layout has been
     * inflated.
     */
    public void startShortVideo(int durationMs) {
        if (videoControls != null) {
            videoControls.zoomAndShotView.startShortVideo(durationMs);
        }
    }

    public void startTimeLapse(int interval, int duration) {
        if (videoControls != null) {
            videoControls.zoomAndShotView.startTimeLapse(interval, duration);
        }
    }

    /**
     * Receives every user action from both wrappers. It also supplies the fragment for the view
     * model and the CameraParams that decide whether the snapshot button shows.
     */
    public interface CameraBottomCallback extends ZoomAndShotView.ZoomListener {
        void onSwitchCamera();

        void onThumbnailClick(Uri uri);

        void onVideoPause();

        void onVideoResume();

        void onVideoStop();

        void onVideoSnapshot();

        CameraParams getCameraSettings();

        /**
         * Must return a non-null fragment by the time the video layout inflates, or bindViewModel
         * skips binding.
         */
        Fragment getFragment();

        @Override
        void onLongPress();

        void onVideoStart();
    }

    public UiCameraBottomView(Context context) {
        this(context, null);
    }

    public UiCameraBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Queues both layouts for background inflation, with this view as both parent and listener.
     * Results arrive later through onInflateFinished, so the wrapper fields are null right after
     * construction.
     */
    public UiCameraBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (viewInflater == null) {
            viewInflater = new AsyncLayoutInflater(getContext());
        }
        // AsyncLayoutInflater uses the parent only for layout params and does not attach the view;
        // onInflateFinished does that.
        viewInflater.inflate(R.layout.layout_photo_bottom, this, this);
        viewInflater.inflate(R.layout.layout_video_bottom, this, this);
    }

    @Override
    public void onInflateFinished(View v, int resid, ViewGroup rootView) {
        // Both layouts stay attached; visibility alone decides which one the user sees.
        if (rootView != null) {
            rootView.addView(v);
        }
        if (resid == R.layout.layout_photo_bottom) {
            // The wrapper captures the callback and switchCameraEnabled values current at this
            // moment.
            photoControls = new PhotoControls(v, callback, switchCameraEnabled);

        } else if (resid == R.layout.layout_video_bottom) {
            videoControls = new VideoControls(v, callback, switchCameraEnabled);
            // The view model is bound only once the video wrapper exists, so the observer always
            // has at least that wrapper to update.
            bindViewModel();
        }
        // Whichever inflation finishes second picks the initial layout. Any mode other than PHOTO,
        // including a null mode, shows the video layout.
        if (photoControls != null && videoControls != null) {
            if (cameraMode == CameraMode.PHOTO) {
                showPhotoControls();
            } else {
                showVideoLayout();
            }
        }
    }

    public void setZoom(float zoom) {
        if (videoControls != null) {
            videoControls.zoomAndShotView.setZoomPercent(zoom);
        }
        if (photoControls != null) {
            photoControls.zoomAndShotView.setZoomPercent(zoom);
        }
    }

    public void startShortVideoTimer() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.startShortVideoTimer();
        }
    }

    public void startShotTimer() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.startShotTimer();
        }
    }

    public void stopShortVideoTimer() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.stopShortVideoTimer();
        }
    }

    public void stopShotTimer() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.stopShotTimer();
        }
    }

    public void stopShortVideo() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.stopShortVideo();
        }
    }

    public void stopTimeLapse() {
        if (videoControls != null) {
            videoControls.zoomAndShotView.stopTimeLapse();
        }
    }

    /**
     * Requires both wrappers, and every caller in this class checks that first. Passing cameraMode
     * down lets the shutter reflect time-lapse.
     */
    public void showVideoLayout() {
        photoControls.hideRootView();
        videoControls.showRootView();
        videoControls.setCameraMode2(cameraMode);
    }

    /**
     * Modes other than PHOTO and the three video modes update the fields but leave the visible
     * layout as it is. Before both layouts exist, only the fields change, and onInflateFinished
     * applies them.
     */
    public void setCameraMode(CameraMode cMode, boolean switchCameraEnable) {
        this.cameraMode = cMode;
        this.switchCameraEnabled = switchCameraEnable;
        if (cMode == CameraMode.VIDEO || cMode == CameraMode.TIME_LAPSE || cMode == CameraMode.SHORT_VIDEO) {
            if (videoControls != null && photoControls != null) {
                showVideoLayout();
            }
        } else if (cMode == CameraMode.PHOTO) {
            if (photoControls != null && videoControls != null) {
                showPhotoControls();
            }
        }
    }

    /**
     * Affects only the photo switch button; the next photo showRootView or onZoomEnd resets it
     * from the wrapper's own flag.
     */
    public void setSwitchCameraVisible(boolean visible) {
        if (photoControls != null) {
            photoControls.switchCameraButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCallback(CameraBottomCallback listener) {
        this.callback = listener;
    }

    public void setIsIntercept(boolean b) {
        if (intercept != b) {
            intercept = b;
        }
    }

    /**
     * Returning true sends the rest of the gesture to this view's own onTouchEvent instead of its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    /**
     * Wraps the inflated photo layout. The thumbnail opens the last saved media, the switch button
     * flips the camera, and ZoomAndShotView taps and zoom changes are forwarded to the callback.
     */
    private static class PhotoControls implements View.OnClickListener, ZoomAndShotView.ZoomListener {
        private final View rootView;
        private final CameraBottomCallback callback;
        private final ShapeableImageView thumbnailView;
        private final ZoomAndShotView zoomAndShotView;
        private final CircleImageView switchCameraButton;
        private Uri thumbnailUri;
        private final boolean switchCameraEnabled;

        /**
         * Hides the thumbnail and switch button during a zoom gesture; onZoomEnd restores the
         * thumbnail and shows the switch button only when enabled.
         */
        @Override
        public void onZoomStart() {
            thumbnailView.setVisibility(GONE);
            switchCameraButton.setVisibility(GONE);
            callback.onZoomStart();
        }

        @Override
        public void onZoomEnd() {
            thumbnailView.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(switchCameraEnabled ? VISIBLE : GONE);
            callback.onZoomEnd();
        }

        /**
         * Views are found by the photo layout's ids, so layout_photo_bottom must contain all
         * three, or the listener calls below fail on null.
         */
        PhotoControls(View rootView, CameraBottomCallback callback, boolean switchCameraEnabled) {
            this.rootView = rootView;
            this.callback = callback;
            this.switchCameraEnabled = switchCameraEnabled;
            thumbnailView = rootView.findViewById(R.id.ui_photo_thumbnail);
            zoomAndShotView = rootView.findViewById(R.id.ui_photo_zoom_and_shot);
            switchCameraButton = rootView.findViewById(R.id.ui_photo_switchCameraBtn);
            zoomAndShotView.setListener(this);
            thumbnailView.setOnClickListener(this);
            switchCameraButton.setOnClickListener(this);
        }

        public void hideRootView() {
            rootView.setVisibility(GONE);
        }

        public void showRootView() {
            rootView.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(switchCameraEnabled ? VISIBLE : GONE);
        }

        public void setThumbnailUri(Uri uri) {
            this.thumbnailUri = uri;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Every click is ignored while the callback is null. A thumbnail click before any URI
            // has been observed also does nothing.
            if (callback != null) {
                if (id == R.id.ui_photo_thumbnail) {
                    if (thumbnailUri != null) {
                        callback.onThumbnailClick(thumbnailUri);
                        // The user-action notice goes to AdHelper only when a thumbnail click was
                        // actually forwarded.
                        AdHelper.getInstance().notifyUserAction();
                    }
                } else if (id == R.id.ui_photo_switchCameraBtn) {
                    callback.onSwitchCamera();
                }
            }
        }

        @Override
        public void onSingleTap() {
            if (callback != null) {
                callback.onSingleTap();
            }
        }

        /**
         * Long presses on the photo shutter are not forwarded; only VideoControls passes them on.
         */
        @Override
        public void onLongPress() {

        }

        @Override
        public void onZoomChange(float newZoom) {
            if (callback != null) {
                callback.onZoomChange(newZoom);
            }
        }

        @Override
        public void onTimeLapseEnd() {

        }

        @Override
        public void onTouchUp() {

        }
    }

    /**
     * Tracks recording state in videoState and rearranges the video bar for it. Shutter taps start
     * or stop recording, the pause button toggles pause and resume, and the end of a zoom gesture
     * restores the layout that matches the state.
     */
    private static class VideoControls implements View.OnClickListener, ZoomAndShotView.ZoomListener {

        private final View rootView;
        private final CameraBottomCallback callback;
        private final ShapeableImageView thumbnailView;
        private final ImageButton pauseButton;
        private final ImageButton shotButton;
        private final ZoomAndShotView zoomAndShotView;
        private final CircleImageView switchCameraButton;
        /**
         * Set through setShortVideoAllowed. Only applyVideoLayout reads it, in SHORT_VIDEO mode,
         * to decide whether the switch button shows.
         */
        private boolean shortVideoEnabled;
        private final boolean switchCameraEnabled;
        // 0: recording, 1: idle, 2: paused
        private int videoState;
        private CameraMode cameraMode;
        private Uri thumbnailUri;


        VideoControls(View rootView, CameraBottomCallback callback, boolean switchCameraEnabled) {
            this.rootView = rootView;
            this.callback = callback;
            this.switchCameraEnabled = switchCameraEnabled;
            // Starts idle, so the first shutter tap starts recording.
            this.videoState = 1;
            thumbnailView = rootView.findViewById(R.id.ui_video_thumbnail);
            pauseButton = rootView.findViewById(R.id.ui_video_pause);
            zoomAndShotView = rootView.findViewById(R.id.ui_video_zoom_and_shot);
            shotButton = rootView.findViewById(R.id.ui_video_shot);
            switchCameraButton = rootView.findViewById(R.id.ui_video_switch_camera_id);
            thumbnailView.setOnClickListener(this);
            switchCameraButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            shotButton.setOnClickListener(this);
            zoomAndShotView.setListener(this);
        }

        public void hideRootView() {
            rootView.setVisibility(GONE);
        }

        public void showRootView() {
            rootView.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(switchCameraEnabled ? VISIBLE : GONE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (callback != null) {
                Log.e("UiCameraBottomView", "mVideoState=" + videoState);
                if (id == R.id.ui_video_pause) {
                    // Only recording (0) and paused (2) toggle; in idle (1) the pause button does
                    // nothing. The icon becomes video_ic_stop while paused and video_ic_star after
                    // resuming.
                    if (videoState == 0) {
                        videoState = 2;
                        pauseButton.setImageResource(R.drawable.video_ic_stop);
                        callback.onVideoPause();
                    } else if (videoState == 2) {
                        videoState = 0;
                        pauseButton.setImageResource(R.drawable.video_ic_star);
                        callback.onVideoResume();
                    }
                } else if (id == R.id.ui_video_shot) {
                    Log.e("UiCameraBottomView", "onVideoSnapShot");
                    // Marks the button pressed before asking for a snapshot; nothing here clears
                    // that pressed state.
                    shotButton.setPressed(true);
                    callback.onVideoSnapshot();
                } else if (id == R.id.ui_video_thumbnail) {
                    if (thumbnailUri != null) {
                        callback.onThumbnailClick(thumbnailUri);
                        AdHelper.getInstance().notifyUserAction();
                    }
                } else if (id == R.id.ui_video_switch_camera_id) {
                    callback.onSwitchCamera();
                }

            }
        }

        @Override
        public void onSingleTap() {
            // Taps that ClickUtils.isFastClick flags within its 2000 ms window are dropped, so a
            // quick double tap cannot start and then stop recording.
            boolean isFastClick = ClickUtils.isFastClick(2000L);
            if (!isFastClick) {
                Log.e("UiCameraBottomView", "videoState=" + videoState);
                // 1 becomes 0 and starts recording. Both 0 and a paused 2 become 1 and stop, so
                // tapping the shutter while paused ends the recording. The layout is not changed
                // here.
                videoState = videoState == 1 ? 0 : 1;
                if (videoState == 0) {
                    if (callback != null) {
                        callback.onVideoStart();
                    }
                } else {
                    if (callback != null) {
                        callback.onVideoStop();
                    }
                }
            }
        }

        @Override
        public void onLongPress() {
            callback.onLongPress();
        }

        @Override
        public void onZoomChange(float newZoom) {
            if (callback != null) {
                callback.onZoomChange(newZoom);
            }
        }

        /**
         * callback must be non-null here, in onZoomEnd and in onLongPress, which use it without a
         * check.
         */
        @Override
        public void onZoomStart() {
            thumbnailView.setVisibility(GONE);
            shotButton.setVisibility(GONE);
            zoomAndShotView.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(GONE);
            pauseButton.setVisibility(GONE);
            callback.onZoomStart();
        }

        @Override
        public void onTimeLapseEnd() {

        }

        @Override
        public void onZoomEnd() {
            // Restores the layout for the current state: recording gets the video layout, idle the
            // thumbnail layout, and paused the default layout with the pause button shown.
            if (videoState == 0) {
                applyVideoLayout();
            } else if (videoState == 1) {
                applyThumbnailLayout();
            } else {
                applyDefaultLayout();
            }
            callback.onZoomEnd();
        }

        @Override
        public void onTouchUp() {

        }

        /**
         * Sets the state without touching the layout; callers apply a layout themselves, as
         * resetVideoState does.
         */
        public void setVideoState(int state) {
            this.videoState = state;
        }

        public void setShortVideoEnabled(boolean enable) {
            this.shortVideoEnabled = enable;
        }

        /**
         * Hovered marks the shutter for time-lapse; the stored mode also chooses activated versus
         * selected in the layout methods.
         */
        public void setCameraMode2(CameraMode cMode) {
            this.cameraMode = cMode;
            if (zoomAndShotView != null) {
                zoomAndShotView.setHovered(cMode == CameraMode.TIME_LAPSE);
                zoomAndShotView.setCameraMode(cMode);
            }
        }

        public void setThumbnailUri(Uri uri) {
            this.thumbnailUri = uri;
        }

        /**
         * Paused layout. The snapshot button shows only when the camera supports VIDEO_SNAPSHOT
         * and the SDK is at least N. The pause button shows; the thumbnail and switch button are
         * hidden.
         */
        private void applyDefaultLayout() {
            if (callback.getCameraSettings().isSupported(CameraParams.Feature.VIDEO_SNAPSHOT)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shotButton.setVisibility(VISIBLE);
            } else {
                shotButton.setVisibility(GONE);
            }
            thumbnailView.setVisibility(GONE);
            zoomAndShotView.setVisibility(VISIBLE);
            pauseButton.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(GONE);
        }

        /**
         * Idle layout: thumbnail shown, snapshot and pause buttons hidden, switch button per the
         * flag. The shutter's activated or selected state follows videoState == 0, which is
         * normally false here.
         */
        private void applyThumbnailLayout() {
            {
                shotButton.setVisibility(GONE);
                thumbnailView.setVisibility(VISIBLE);
                zoomAndShotView.setVisibility(VISIBLE);
                if (this.cameraMode == CameraMode.TIME_LAPSE) {
                    zoomAndShotView.setActivated(videoState == 0);
                } else {
                    zoomAndShotView.setSelected(videoState == 0);
                }
                pauseButton.setVisibility(GONE);
                {
                    switchCameraButton.setVisibility(switchCameraEnabled ? VISIBLE : GONE);
                }
            }


        }

        /**
         * Recording layout. Time-lapse marks recording through activated, other modes through
         * selected. Short video hides pause and shows the switch button only when both flags are
         * true. Other modes hide the switch button and show pause, reset to video_ic_star, only
         * from SDK N on.
         */
        private void applyVideoLayout() {
            thumbnailView.setVisibility(GONE);
            {
                if (callback.getCameraSettings().isSupported(CameraParams.Feature.VIDEO_SNAPSHOT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shotButton.setVisibility(VISIBLE);
                } else {
                    shotButton.setVisibility(GONE);
                }
                zoomAndShotView.setVisibility(VISIBLE);
                if (this.cameraMode == CameraMode.TIME_LAPSE) {
                    zoomAndShotView.setActivated(videoState == 0);
                } else {
                    zoomAndShotView.setSelected(videoState == 0);
                }
                if (this.cameraMode == CameraMode.SHORT_VIDEO) {
                    switchCameraButton.setVisibility(switchCameraEnabled && shortVideoEnabled ? VISIBLE : GONE);
                    pauseButton.setVisibility(GONE);
                } else {
                    switchCameraButton.setVisibility(GONE);
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pauseButton.setVisibility(VISIBLE);
                            pauseButton.setImageResource(R.drawable.video_ic_star);
                        } else {
                            pauseButton.setVisibility(GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created in the constructor; both layouts are queued on this one inflater.
     */
    private AsyncLayoutInflater viewInflater;

    /**
     * Reapplies the recording layout whatever videoState currently holds.
     */
    public void refreshVideoControls() {
        if (videoControls != null) {
            videoControls.applyVideoLayout();
        }
    }

    /**
     * applyThumbnailLayout sets the shutter from the old videoState, so selected and activated are
     * cleared explicitly afterwards. The state then returns to idle (1), so the next shutter tap
     * starts recording.
     */
    public void resetVideoState() {
        if (videoControls != null) {
            videoControls.applyThumbnailLayout();
            videoControls.zoomAndShotView.setSelected(false);
            videoControls.zoomAndShotView.setActivated(false);
            videoControls.setVideoState(1);
        }
    }

    /**
     * Like showVideoLayout, this requires both wrappers; the photo switch button is reset from its
     * wrapper's flag.
     */
    public void showPhotoControls() {
        videoControls.hideRootView();
        photoControls.showRootView();
    }

    /**
     * Only stored here; it takes effect at the next applyVideoLayout.
     */
    public void setShortVideoAllowed(boolean enabled) {
        if (videoControls != null) {
            videoControls.setShortVideoEnabled(enabled);
        }
    }
}
