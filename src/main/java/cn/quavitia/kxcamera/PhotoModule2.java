/*
 * Drives the photo-mode camera screen: it inflates the preview, exposure slider, focus ring, face
 * and count-down views, sizes the preview to the camera's aspect ratio, and routes taps, scrolls,
 * zoom and focus gestures to the capture controller. Messages and posted surface callbacks run
 * through one Handler, and handleMessage ignores messages while paused; onPause also empties the
 * queue. bindParameters creates the focus overlay, zoom control and gesture handler, so it must
 * run before focus callbacks arrive, and setPreviewSize feeds layoutPreview. Captured image bytes
 * are decoded on a background thread into a thumbnail or review image. Filter effects arrive
 * through FilterCallback and FilterApplyRunnable, which share currentEffect and zoomLevel with
 * setFilterIntensity.
 */
package cn.quavitia.kxcamera;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavitia.kxcamera.ui.CaptureControls;
import cn.quavitia.kxcamera.ui.CountDownView;
import cn.quavitia.kxcamera.ui.FaceView;
import cn.quavitia.kxcamera.ui.FocusOverlay;
import cn.quavitia.kxcamera.ui.MySeekBar;
import cn.quavitia.kxcamera.ui.OverlayControls;
import cn.quavitia.kxcamera.ui.OverlayHandler;
import cn.quavitia.kxcamera.ui.ProgressDialog2;
import cn.quavitia.kxcamera.ui.RenderOverlay;
import cn.quavitia.kxcamera.ui.ScaleHandler;
import cn.quavitia.kxcamera.util.CameraUtil;
import cn.quavitia.kxcamera.util.NavigationBarUtil;

import com.fenvaro.cfilters.CEffectCameraPreviewView;
import com.fenvaro.cfilters.EffectFactory;
import com.fenvaro.cfilters.FilterEffect;
import com.gyf.immersionbar.ImmersionBar;

import filter.camera.snap.photo.video.panorama.R;

import java.util.List;

/**
 * Serves as its own listener for overlay, panorama, texture, gesture, face detection and seek bar
 * events, so every callback below works on this instance's views and state.
 */
public class PhotoModule2 implements OverlayHandler.Listener, PanoramaModule.PanoramaListener,
        TextureView.SurfaceTextureListener,
        GestureHandler.GestureListener,
        CameraManager.FaceDetectionCallback,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for handler: DOWN_SCREEN_BRIGHTNESS undoes the capture brightness boost, and
     * HIDE_FOCUS_LIGHT clears the active overlay after exposure changes.
     */
    private static final int UPDATE_PREVIEW_SIZE = 1;
    private static final int HIDE_FOCUS_LIGHT = 2;
    private static final int DOWN_SCREEN_BRIGHTNESS = 10;
    private static final String TAG = "KX_PhotoUI";

    private CaptureControls controller;
    private CameraActivity activity;
    private View rootView;

    CEffectCameraPreviewView previewView;
    private SurfaceTexture previewTexture;
    private PreferenceGroup preferenceGroup;
    private GestureHandler gestureHandler;
    private OverlayHandler modeControls;

    private RenderOverlay renderOverlay;
    private androidx.preference.PreferenceDataStore preferences;

    private ProgressDialog2 progressDialog;
    private TextView messageValue;
    private TextView messageKey;
    private RelativeLayout backRadioBg;
    private FrameLayout previewRoot;
    private FaceView faceView;
    private ImageView lightFocus;
    private ImageView lightThumb;
    private MySeekBar seekBar;
    /**
     * Set by onPause and cleared by onResume; while set, the handler ignores messages and decoded
     * thumbnails are recycled instead of shown.
     */
    private boolean paused;
    /**
     * Guards only the posting of surface callbacks onto the handler; the posted work itself runs
     * unguarded on the handler's thread.
     */
    private final Object lock = new Object();
    private CountDownView countDownView;
    /**
     * Camera preview size, zero until setPreviewSize; layoutPreview maps previewWidth to the
     * displayed height and previewHeight to the displayed width, and does nothing while either is
     * zero.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private ScaleHandler zoomControl;
    private int maxZoom;
    private List<Integer> zoomRatios;
    private View flashOverlay;
    private FocusOverlay focusOverlay;
    /**
     * Screen area of the preview, recomputed by layoutPreview; onTap ignores touches outside it.
     */
    private Rect previewRect = new Rect();
    private PinSetFragment filterCallback;
    /**
     * Effect now drawn on the preview; FilterApplyRunnable sets it on the handler thread so that
     * setFilterIntensity can later adjust the installed effect.
     */
    FilterEffect currentEffect;
    /**
     * Holds the filter intensity last applied, starting at 1.0; FilterApplyRunnable and
     * setFilterIntensity both write it.
     */
    float zoomLevel = 1.0f;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs this module;
     * the paused check drops any message handled between onPause and onResume.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            switch (msg.what) {
                case DOWN_SCREEN_BRIGHTNESS:
                    // Undoes what startCapture set: hides the flash overlay and hands brightness
                    // back to the system setting.
                    activity.setFlashOverlay(false);
                    setScreenBrightness(-1);
                    break;
                case UPDATE_PREVIEW_SIZE:
                    layoutPreview();
                    break;
                // Sent two seconds after the last exposure change; it clears whichever overlay is
                // active, and the face view takes precedence.
                case HIDE_FOCUS_LIGHT:
                    OverlayControls overlay = activeOverlay();
                    if (overlay != null) {
                        overlay.clear();
                    }
                    break;
                default:

            }
        }
    };

    /**
     * Decode task of the current review, or null when none is running; the task clears it itself
     * when it finishes or is cancelled.
     */
    private ReviewSaveTask reviewTask = null;
    private View doneButton;
    private View cancelButton;
    private View retakeButton;

    /**
     * Picks the overlay that receives clear, visibility, enable and refresh calls: the face view
     * while it shows a face, otherwise the mode overlay, or null before bindParameters has created
     * it.
     */
    private OverlayControls activeOverlay() {
        if (faceView != null && faceView.faceExists()) {
            return faceView;
        }
        if (modeControls != null) {
            return modeControls;
        }
        return null;
    }

    /**
     * Android 10 and later read the navigation bar height through NavigationBarUtil; older
     * versions use ImmersionBar.
     */
    private int navigationBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return NavigationBarUtil.getNavigationBarHeight(activity);
        } else {
            return ImmersionBar.getNavigationBarHeight(activity);
        }
    }

    /**
     * Inflated lazily on the first count-down and attached to the module root; the controller
     * receives the finish event, and bringToFront keeps the view drawn above the preview and
     * overlays.
     */
    private void showCountDownView() {
        activity.getLayoutInflater().inflate(R.layout.count_down_to_capture, (ViewGroup) rootView, true);
        countDownView = rootView.findViewById(R.id.count_down_to_capture);
        countDownView.prepare(activity);
        countDownView.setCountDownFinishedListener(controller);
        countDownView.bringToFront();
    }

    /**
     * Scales the preview to the root's width, or to its height in landscape, then places it
     * according to the aspect-ratio code, leaving room for the status, navigation and control
     * bars. It copies the result onto the focus overlay and previewRect.
     */
    private void layoutPreview() {
        if (previewWidth <= 0 || previewHeight <= 0) return;
        if (null == previewView) return;
        int rootWidth = rootView.getWidth();
        int rootHeight = rootView.getHeight();
        // Camera sizes are landscape, so on a portrait root the short side, previewHeight, is
        // scaled to the root width: a 1080x2340 root with a 1920x1080 preview gives scale 1.0 and
        // a 1080x1920 preview.
        float previewScale = rootWidth > rootHeight ? rootHeight / (float) previewWidth : rootWidth / (float) previewHeight;
        int previewWidth2 = (int) (previewScale * previewHeight);
        int previewHeight2 = (int) (previewScale * previewWidth);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        int bottomSpace = 0;
        // True when the root and preview aspect ratios differ by less than 0.1. In the example
        // above, 2340/1080 ≈ 2.17 against 1920/1080 ≈ 1.78 differ by 0.39, so the ratio-specific
        // branch runs.
        boolean egalScale = Math.abs(rootHeight / (float) rootWidth - previewWidth / (float) previewHeight) < 0.1f;
        if (egalScale) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            // 按比例显示，判断上下都留多少空间
            int aspectRatioCode = CameraUtil.aspectRatioCode(previewWidth, previewHeight);
            if (aspectRatioCode == 2 || aspectRatioCode == 3) {
                int spaceSize38 = CameraUtil.dpToPx(45);
                int filterListHeight = activity.getResources().getDimensionPixelOffset(R.dimen.camera_filter_list_height);
                int controlsHeight = activity.getResources().getDimensionPixelOffset(R.dimen.camera_controls_height);
                int navigationHeight = 0, statusHeight = 0;
                navigationHeight = navigationBarHeight(activity);
                boolean hasNotch = ImmersionBar.hasNotchScreen(activity);
                hasNotch |= net.fenvaro.android.xmlparser.utils.ScreenUtils.isNotchScreen(activity);
                hasNotch |= NavigationBarUtil.hasDisplayCutout(activity);
                // A notch is assumed if any of the three detectors reports one; only then does the
                // status bar height count toward the layout.
                if (hasNotch) {
                    statusHeight = ImmersionBar.getStatusBarHeight(activity);
                    if (statusHeight > 0) {
                        params.topMargin += statusHeight;
                    }
                }
                // Total height needed for the preview, controls, the 45dp gap, and the status and
                // navigation bars; whether it fits the root decides between a top-flush layout and
                // a gapped one.
                int contentHeight = previewHeight2 + controlsHeight + spaceSize38 + statusHeight + navigationHeight;
                // If it doesn't fit, the preview starts at the top and bottomSpace measures what
                // is left without the gap. A shortfall stays negative, a leftover smaller than the
                // filter list height is kept, and zero or a larger leftover becomes 0.
                if (contentHeight > rootHeight) {
                    params.topMargin = 0;
                    bottomSpace = rootHeight - (contentHeight - spaceSize38);
                    if (bottomSpace > 0 && bottomSpace < filterListHeight) {
                        bottomSpace = Math.abs(bottomSpace);
                    } else if (bottomSpace >= 0) {
                        bottomSpace = 0;
                    }
                } else {
                    // If it fits, the 45dp gap goes on top, and bottomSpace becomes the leftover
                    // minus the filter list height when the list would not fit, else 0: 100px left
                    // against a 200px list gives -100.
                    params.topMargin = spaceSize38;
                    bottomSpace = rootHeight - (contentHeight);

                    if (bottomSpace < filterListHeight) {
                        bottomSpace = bottomSpace - filterListHeight;
                    } else {
                        bottomSpace = 0;
                    }
                }
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // Both branches above reset topMargin, so this is where the notch's status bar
                // height ends up in the margin.
                if (hasNotch && statusHeight > 0) {
                    params.topMargin += statusHeight;
                }
            } else if (aspectRatioCode == 1 || aspectRatioCode == 4) {
                // For these codes the preview sits on top of the navigation bar when both fit.
                // Otherwise it hangs from the top below any notch and, if room remains, below a
                // further 45dp gap.
                int navigationHeight = navigationBarHeight(activity);
                if (navigationHeight > 0 && previewHeight2 + navigationHeight <= rootHeight) {
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.bottomMargin += navigationHeight;
                } else {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    int additionalHeight = 0;
                    boolean hasNotch = ImmersionBar.hasNotchScreen(activity);

                    hasNotch |= net.fenvaro.android.xmlparser.utils.ScreenUtils.isNotchScreen(activity);

                    hasNotch |= NavigationBarUtil.hasDisplayCutout(activity);
                    if (hasNotch) {
                        int statusHeight = ImmersionBar.getStatusBarHeight(activity);
                        if (statusHeight > 0) {
                            if (previewHeight2 + statusHeight <= rootHeight) {
                                params.topMargin += statusHeight;
                                additionalHeight += statusHeight;
                            } else {
                                // When the preview and the full status height don't both fit, only
                                // the leftover becomes margin, so the preview's bottom edge meets
                                // the root's bottom edge.
                                int remainingHeight = rootHeight - previewHeight2;
                                if (remainingHeight < statusHeight) {
                                    params.topMargin += remainingHeight;
                                    additionalHeight += remainingHeight;
                                }
                            }
                        }
                    }
                    // The 45dp gap is added only if the preview, the status offset and the gap
                    // together still fit the root height.
                    if (previewHeight2 + additionalHeight + CameraUtil.dpToPx(45) <= rootHeight) {
                        params.topMargin += CameraUtil.dpToPx(45);
                    }
                }
            } else if (aspectRatioCode == 5) {
                // Places the preview a third of the free height down from the top: a 2340px root
                // with a 1440px preview gets a 300px margin.
                params.topMargin = (rootHeight - previewHeight2) / 3;
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.CENTER;
            }
        }
        // bottomSpace stays 0 except in the code 2 and 3 branch; the activity receives it for its
        // controls area.
        activity.setControlsHeight(bottomSpace);
        previewView.setLayoutParams(params);
        previewView.setAspectRatio(previewWidth2, previewHeight2, true);
        // Derives the preview's top edge from its vertical gravity so previewRect matches where
        // the view is drawn. Bottom-aligned uses the root height minus the bottom margin and the
        // preview height, CENTER centres it, and TOP takes topMargin.
        int previewTop = params.topMargin;
        int verticalGravity = params.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (verticalGravity == Gravity.BOTTOM) {
            previewTop = rootHeight - params.bottomMargin - previewHeight2;
        } else if (verticalGravity == Gravity.CENTER_VERTICAL) {
            previewTop = (rootHeight - previewHeight2) / 2;
        }
        previewRect.set(0, previewTop, previewWidth2, previewTop + previewHeight2);
        // The focus overlay copies the preview's margins, gravity and size, so focus rings and
        // guide lines line up with the image.
        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) focusOverlay.getLayoutParams();
        parms.topMargin = params.topMargin;
        parms.bottomMargin = params.bottomMargin;
        parms.gravity = params.gravity;
        parms.width = previewWidth2;
        parms.height = previewHeight2;
        focusOverlay.setLayoutParams(parms);
    }

    /**
     * Restarts the focus ring animation: the ring shrinks from 1.5x to normal size and fades in to
     * 0.6 alpha over 500 ms with an overshoot, becoming visible as the animation starts.
     */
    private void playFocusAnimation(int x, int y) {
        lightFocus.clearAnimation();
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, x, y);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.6f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AnticipateOvershootInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lightFocus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        lightFocus.startAnimation(animationSet);
    }

    private void updateFlashIcon(Camera.Parameters params) {
        // Only on devices with a flash feature: the flash button is disabled, then its icon comes
        // from the flash-mode preference when the parameters list flash modes. Otherwise camera id
        // 1 uses the front flash type, with default 2, and any other camera gets a not-supported
        // toast.
        if (CameraUtil.hasFlashFeature(activity)) {
            activity.setFlashEnabled(false);
            int cameraId = cn.quavitia.kxcamera.CameraSettings2.getCameraId(preferences);
            boolean canFlash = CameraUtil.hasFlashModes(params);
            boolean isFrontCamera = cameraId == 1;
            if (canFlash) {
                String flashMode = preferences.getString("pref_camera_flashmode_key", activity.getString(R.string.pref_camera_flashmode_default));
                if ("on".equalsIgnoreCase(flashMode)) {
                    activity.setTopMenuLevel(R.drawable.flash_on_selector);
                } else if ("auto".equalsIgnoreCase(flashMode)) {
                    activity.setTopMenuLevel(R.drawable.kx_btn_flash_auto);
                } else {
                    activity.setTopMenuLevel(R.drawable.kx_btn_no_flash);
                }
            } else {
                if (isFrontCamera) {
                    int icon;
                    // Front types 0, 1 and 2 choose the auto, on and no-flash icons; any other
                    // value passes icon 0.
                    int frontFlashType = preferences.getInt("pref_camera_front_type", 2);
                    switch (frontFlashType) {
                        case 0:
                            icon = R.drawable.kx_btn_flash_auto;
                            break;
                        case 1:
                            icon = R.drawable.flash_on_selector;
                            break;
                        case 2:
                            icon = R.drawable.kx_btn_no_flash;
                            break;
                        default:
                            icon = 0;
                            break;
                    }
                    activity.setTopMenuLevel(icon);
                } else {
                    Toast.makeText(activity, R.string.does_not_support_it, Toast.LENGTH_SHORT).show();
                }
            }

        }

    }


    /**
     * Inflates the photo layout into the module root and wires up the preview, exposure slider and
     * overlays; the face view stub is inflated only while it is still present.
     */
    public PhotoModule2(CameraActivity activity, CaptureControls controller, View moduleRoot, androidx.preference.PreferenceDataStore preferences) {
        this.activity = activity;
        this.controller = controller;
        this.rootView = moduleRoot;
        this.preferences = preferences;

        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.photo_module, (ViewGroup) moduleRoot, true);
        previewRoot = moduleRoot.findViewById(R.id.preview_root);
        renderOverlay = moduleRoot.findViewById(R.id.render_overlay);

        previewView = moduleRoot.findViewById(R.id.preview_content);
        previewView.setSurfaceTextureListener(this);

        seekBar = moduleRoot.findViewById(R.id.seebar);
        // The slider runs from 0 to 100; onProgressChanged maps that range onto the exposure
        // entries.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);

        lightThumb = moduleRoot.findViewById(R.id.light_thumb);

        messageValue = moduleRoot.findViewById(R.id.message_value);
        messageKey = moduleRoot.findViewById(R.id.message_key);
        backRadioBg = moduleRoot.findViewById(R.id.back_radio_bg);

        ViewStub stub = moduleRoot.findViewById(R.id.face_view_stub);
        if (null != stub) {
            stub.inflate();
            faceView = moduleRoot.findViewById(R.id.face_view);
        }
        filterCallback = new PinSetFragment();
        // focusOverlay has to be found before refreshReferenceLine runs, because that method does
        // nothing while the overlay is null.
        focusOverlay = moduleRoot.findViewById(R.id.focus_overlay);
        flashOverlay = rootView.findViewById(R.id.flash_overlay);
        refreshReferenceLine();
        lightFocus = moduleRoot.findViewById(R.id.light_focus);
    }

    /**
     * Decodes the captured bytes on a background thread; the result becomes the activity's
     * thumbnail.
     */
    public void saveCapturedImage(byte[] data, int orientation, boolean mirrored) {
        new BitmapDecodeTask(data, orientation, mirrored).execute();
    }

    /**
     * Hands the flash overlay view to filterCallback, which runs the animation.
     */
    public void fadeFlashOverlay() {
        filterCallback.animateFlash(flashOverlay);
    }

    /**
     * Decodes, rotates and mirrors captured bytes in the background. Back on the main thread it
     * shows the thumbnail and then restores screen brightness.
     */
    private class BitmapDecodeTask extends AsyncTask<Void, Void, Bitmap> {
        private int orientation;
        private final byte[] data;
        private boolean mirrored;

        public BitmapDecodeTask(byte[] data, int orientation, boolean mirrored) {
            this.data = data;
            this.orientation = orientation;
            this.mirrored = mirrored;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = CameraUtil.decodeBitmap(data, 4);
            // The rotation step is skipped when the image needs no turn and no mirroring, which
            // avoids allocating a second bitmap.
            return orientation == 0 && !mirrored ? bitmap : rotateAndMirror(bitmap, orientation, mirrored);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (null != bitmap) {
                // A pause during decoding means nothing will show the bitmap, so it is recycled at
                // once to free its memory.
                if (paused) {
                    if (!bitmap.isRecycled()) bitmap.recycle();
                } else {
                    activity.loadThumbnail(bitmap);
                }
            }
            // Any delayed brightness reset is replaced by one sent now, and only while the flash
            // overlay raised by startCapture is still up.
            if (handler.hasMessages(DOWN_SCREEN_BRIGHTNESS)) {
                handler.removeMessages(DOWN_SCREEN_BRIGHTNESS);
            }
            if (activity.isFlashOverlayVisible()) {
                handler.sendEmptyMessage(DOWN_SCREEN_BRIGHTNESS);
            }
        }
    }

    /**
     * Brightness is raised to 200/255, about 0.78, for the capture; DOWN_SCREEN_BRIGHTNESS hands it
     * back to the system setting.
     */
    public void startCapture() {
        setScreenBrightness(200);
        activity.setFlashOverlay(true);
    }

    public void cancelCountDown() {
        if (countDownView == null) {
            return;
        }
        countDownView.cancelCountDown();
    }

    /**
     * Takes a level from 0 to 255. -1 restores the system brightness, any other value of 0 or less
     * falls back to 125 (about 0.49), and 200 becomes about 0.78.
     */
    public void setScreenBrightness(int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if (brightness == -1) {
            localLayoutParams.screenBrightness = -1f;
        } else {
            if (brightness <= 0) {
                brightness = 125;
            }
            localLayoutParams.screenBrightness = (brightness / 255.0f);
        }
        window.setAttributes(localLayoutParams);
    }

    public void clearFaces() {
        if (faceView != null) {
            faceView.clear();
        }
    }

    /**
     * Does nothing once the activity is destroyed or finishing, which leaves progressDialog set.
     * Otherwise it dismisses the dialog and clears the field, so a later showProgressDialog starts
     * fresh.
     */
    public void dismissDialog() {
        if (null != activity && !activity.isDestroyed()
                && !activity.isFinishing()) {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public boolean isActionDown(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }


    public void setGestureEnabled(boolean enabled) {
        if (gestureHandler != null) {
            gestureHandler.setEnabled(enabled);
        }
    }

    /**
     * Toggles gestures and the activity's settings in one call; gestures stay untouched until
     * bindParameters has created their handler.
     */
    public void setInteractionEnabled(boolean enabled) {
        setGestureEnabled(enabled);
        if (null != activity) {
            activity.setSettingsEnabled(enabled);
        }
    }

    public View getPreviewRoot() {
        return previewRoot;
    }

    public SurfaceTexture getPreviewTexture() {
        return previewTexture;
    }

    @Override
    public void resumeFaceDrawing() {
        if (faceView != null) {
            faceView.resume();
        }
    }

    @Override
    public void onTap(View view, int x, int y) {
        // Taps outside the preview area, such as on the bands above or below it, are dropped
        // before they reach the controller.
        if (!previewRect.contains(x, y)) {
            return;
        }
        controller.onSingleTapUp(view, x, y);
    }

    /**
     * Leaves the review mode entered by startSaveTask: it cancels a pending decode with
     * interruption, hides the done and retake buttons, restores the capture controls and resumes
     * face drawing.
     */
    protected void resetReview() {
        if (reviewTask != null) {
            reviewTask.cancel(true);
        }
        CameraUtil.fadeOut(doneButton);
        activity.setControlsVisible(true);
        CameraUtil.fadeOut(retakeButton);
        resumeFaceDrawing();
    }

    /**
     * Review variant of the decode task: instead of a thumbnail it reveals the cancel button, and
     * it clears reviewTask when it finishes or is cancelled.
     */
    private class ReviewSaveTask extends BitmapDecodeTask {

        public ReviewSaveTask(byte[] data, int orientation, boolean mirrored) {
            super(data, orientation, mirrored);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (this.isCancelled()) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }

            cancelButton.setVisibility(View.VISIBLE);

            reviewTask = null;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Clears reviewTask only if startSaveTask has not already replaced this task with a
            // newer one.
            if (reviewTask == this) {
                reviewTask = null;
            }
        }

    }

    /**
     * The first scroll swaps the thumb for the exposure slider. Each call then steps the progress
     * by one, down for negative deltas and up otherwise, clamped to 0 to 100, and reports the
     * event as handled whenever the slider is shown.
     */
    @Override
    public boolean onVerticalScroll(float v_delta) {
        boolean changed = false;

        if (lightThumb.getVisibility() == View.VISIBLE) {
            changed = true;
            lightThumb.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }

        if (seekBar.getVisibility() == View.VISIBLE) {
            int verticalAmount = seekBar.getProgress();
            if (v_delta < 0) {
                verticalAmount -= 1;
                verticalAmount = Math.max(verticalAmount, 0);
            } else {
                verticalAmount += 1;
                verticalAmount = Math.min(verticalAmount, 100);
                changed = true;
            }
            // setProgress triggers onProgressChanged, which may move the exposure to a new entry.
            seekBar.setProgress(verticalAmount);
            controller.onPreviewStart();
            changed = true;
        }

        return changed;
    }

    /**
     * Rotates by degrees and, when mirror is set, flips horizontally after rotating; the result is
     * a new bitmap and the input is recycled. With no change needed or a null input, b is returned
     * as is, and a 90° turn swaps width and height.
     */
    private static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
        if ((degrees != 0 || mirror) && b != null) {
            Matrix m = new Matrix();
            if (mirror) {
                m.setScale(-1, 1);
            }
            m.preRotate(degrees);
            Bitmap result = Bitmap.createBitmap(b, 0, 0,
                    b.getWidth(), b.getHeight(), m, false);
            b.recycle();
            return result;
        }
        return b;
    }

    /**
     * Requests a filter built from an asset or a resource id. The FilterCallback carries
     * filterIntensity, and an effect delivered to its onFrame is applied on the handler thread.
     */
    public void applyFilter(boolean isAssets, int imageResource, float filterIntensity) {
        com.fenvaro.cfilters.EffectFactory factory = EffectFactory.getInstance();
        FilterCallback filterMaker = new FilterCallback(this, filterIntensity);
        if (isAssets) {
            factory.createFromAssets(imageResource, activity.getAssets(), filterMaker);
        } else {
            factory.createFromResources(imageResource, activity.getResources(), filterMaker);
        }
    }

    /**
     * A long press on the preview has no action of its own in photo mode.
     */
    @Override
    public void onLongPress() {
    }

    @Override
    public void releaseFaceDraw() {
        if (faceView != null) {
            faceView.setBlockDraw(false);
        }
    }

    /**
     * Acts only while the controller reports busy: it inflates the done, cancel and retake buttons
     * into the second controls bar. These buttons must exist before startSaveTask or resetReview
     * fade them; retake hides cancel before calling onCountdownEnd.
     */
    public void setupReviewControls() {
        if (controller.isBusy()) {
            ViewGroup controls = rootView.findViewById(R.id.camera_controls_2);
            activity.getLayoutInflater().inflate(R.layout.review_module_control, controls);
            doneButton = rootView.findViewById(R.id.btn_done);
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            retakeButton = rootView.findViewById(R.id.btn_retake);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.showIndicator();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onCaptureCancelled();
                }
            });
            retakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelButton.setVisibility(View.GONE);
                    controller.onCountdownEnd();
                }
            });
        }
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        if (activeOverlay() != null) {
            activeOverlay().setOverlayVisible(visible);
        }
    }

    public boolean isFocusLocked() {
        return false;
    }

    /**
     * Copies the zoom limits from the parameters into the zoom control. The ratio lookup clamps
     * the index, so zoom index 30 with 25 ratios shows the value at index 24. Nothing happens when
     * zoom is unsupported or the control doesn't exist yet.
     */
    public void applyZoom(Camera.Parameters params) {
        if (null == params) return;
        if (params.isZoomSupported()) {
            maxZoom = params.getMaxZoom();
            zoomRatios = params.getZoomRatios();
            if (zoomControl != null) {
                int index = params.getZoom();
                int size = zoomRatios.size();
                int ratioIndex = index < size ? index : size - 1;
                int progress = zoomRatios.get(ratioIndex);
                zoomControl.setZoomMax(maxZoom);
                zoomControl.setZoomIndex(index);
                zoomControl.setZoomValue(progress);
                zoomControl.setZoomCallback(new ZoomListener());
            }
        }
    }

    @Override
    public void stopFaceDrawing() {
        if (faceView != null) {
            faceView.pause();
        }
    }

    /**
     * Bridges pinch zoom to the controller: focus is reset and the mode overlay is flagged while
     * zooming, and each change shows the ratio at the index the controller returns.
     */
    private class ZoomListener implements ScaleHandler.ZoomCallback {

        @Override
        public void onZoomStart() {
            if (modeControls != null) {
                modeControls.resetFocus();
                modeControls.setZooming(true);
            }
        }

        @Override
        public void onZoomEnd() {
            if (modeControls != null) {
                modeControls.setZooming(false);
            }
        }

        @Override
        public void onZoomChanged(int progress) {
            int index = controller.onZoomChanged(progress);
            if (zoomControl != null) {
                int value = zoomRatios.get(index);
                zoomControl.setZoomValue(value);
            }
        }
    }

    public boolean isCountingDown() {
        return countDownView != null && countDownView.isCountingDown();
    }

    /**
     * Centres the focus ring on the point and puts the exposure slider and thumb just right of the
     * ring, vertically centred on the same point.
     */
    @Override
    public void onFocusPositionChanged(int viewX, int viewY) {
        int width = lightFocus.getWidth();
        int height = lightFocus.getHeight();
        int halfWidth = width / 2;
        int top = viewY - height / 2;
        lightFocus.setX(viewX - halfWidth);
        lightFocus.setY(top);

        seekBar.setX(viewX + halfWidth);
        seekBar.setY(viewY - seekBar.getHeight() / 2);

        lightThumb.setX(viewX + halfWidth);
        lightThumb.setY(viewY - lightThumb.getHeight() / 2);

    }

    /**
     * Cancels a pending hide, shows the thumb with the slider hidden, and resets progress to 50.
     * Since setProgress notifies onProgressChanged, this can move the exposure back to the middle
     * entry, for example entry 2 of 5.
     */
    @Override
    public void onFocusStart(int viewX, int viewY) {
        handler.removeMessages(HIDE_FOCUS_LIGHT);
        lightFocus.clearAnimation();
        modeControls.setFocusPosition(viewX, viewY);

        lightThumb.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        seekBar.setProgress(50);
        activity.setLoading(true);
        playFocusAnimation(viewX, viewY);
    }

    /**
     * A visible slider means the user is adjusting exposure, so the ring and overlay stay.
     * Otherwise both are cleared and any pending hide message is dropped.
     */
    @Override
    public void onFocusCleared() {

        if (seekBar.getVisibility() == View.VISIBLE) {
            return;
        }
        lightFocus.clearAnimation();

        OverlayControls overlay = activeOverlay();
        if (overlay != null) {
            overlay.clear();
        }
        handler.removeMessages(HIDE_FOCUS_LIGHT);

    }

    /**
     * Creates the mode overlay, zoom control and gesture handler on the first call and reuses them
     * afterwards, in this order because the gesture handler takes both. Zoom and the flash icon
     * are refreshed from the given parameters on every call.
     */
    public void bindParameters(PreferenceGroup preferenceGroup, Camera.Parameters params, CameraPreference.CameraSettingListener settingListener) {
        this.preferenceGroup = preferenceGroup;
        if (modeControls == null) {
            modeControls = new OverlayHandler(activity);
            modeControls.setListener(this);
            modeControls.setSeekBar(seekBar, null);
            modeControls.setThumbView(lightThumb);
            modeControls.setFocusView(lightFocus);
            renderOverlay.addRenderer(modeControls);
        }
        if (null != activity.settingsFragment) {
            activity.settingsFragment.setChangeListener(settingListener);
        }

        if (zoomControl == null) {
            zoomControl = new ScaleHandler(activity);
            renderOverlay.addRenderer(zoomControl);
        }

        if (gestureHandler == null) {
            gestureHandler = new GestureHandler(activity, this, zoomControl, modeControls);
            gestureHandler.setActivity(activity);
            renderOverlay.setGestures(gestureHandler);
        }
        // Pinch zoom is allowed only when parameters exist and support zoom.
        gestureHandler.setScaleEnabled(params != null && params.isZoomSupported());
        gestureHandler.setOverlay(renderOverlay);
        renderOverlay.requestLayout();
        applyZoom(params);
        updateFlashIcon(params);
    }

    @Override
    public boolean hasFaces() {
        return faceView != null && faceView.faceExists();
    }

    @Override
    public void blockFaceDraw(int x, int y) {
        if (faceView != null) {
            faceView.setBlockDraw(true);
        }
    }

    @Override
    public void onOverlayHidden() {

    }

    /**
     * Maps slider progress onto exposure entries as count*(progress+1)/101, then clamps the
     * result. With 5 entries, progress 0 gives 0, 50 gives 2, and 100 gives 5, which is clamped to
     * 4.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seebar) {
            if (null != preferenceGroup) {
                IconListPreference exposure = preferenceGroup.findIconPreferenceByKey("pref_camera_exposure_key");
                if (null != exposure && null != exposure.getEntries()) {
                    int index;
                    int count = exposure.getEntries().length;
                    index = count * (progress + 1) / 101;
                    index = Math.max(0, Math.min(index, exposure.getEntries().length-1));
                    int oldExposure = exposure.findEntryValueIndex(exposure.getValue());
                    // Only a real index change touches the preference, and each change pushes the
                    // overlay-hide message back to two seconds later, so the ring stays while the
                    // user keeps dragging.
                    if (oldExposure != index) {
                        exposure.setValueIndex(index);
                        if (null != controller) {
                            controller.onPreviewStart();
                        }
                        handler.removeMessages(HIDE_FOCUS_LIGHT);
                        handler.sendEmptyMessageDelayed(HIDE_FOCUS_LIGHT, 2000);
                    }
                }

            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The work is posted so the texture is stored and the controller notified on the handler's
        // thread; the effect is requested only once setPreviewSize has supplied a size.
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "SurfaceTexture ready.");
                    previewTexture = surface;
                    controller.onPreviewUIReady();
                    if (previewWidth != 0 && previewHeight != 0) {
                        activity.sendEffectMessage();
                    }
                }
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself; the posted cleanup
        // clears this module's reference and tells the controller the preview surface is gone.
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previewTexture = null;
                    controller.onPreviewUIDestroyed();
                    activity.cancelTimerMessage();
                    Log.d(TAG, "SurfaceTexture destroyed");
                }
            });
            return true;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Once the texture size changes, reports the preview view's bounds within its parent to
        // the controller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect(previewView.getLeft(), previewView.getTop(), previewView.getRight(), previewView.getBottom());
                controller.setPreviewRect(rect);
            }
        });

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void setOverlayEnabled(boolean enabled) {
        if (activeOverlay() != null) {
            activeOverlay().setEnabled(enabled);
        }
    }

    /**
     * Updates the intensity of the effect already on the preview, if it supports one; effects
     * applied afterwards take their intensity from their own FilterCallback.
     */
    public void setFilterIntensity(float f) {
        this.zoomLevel = f;
        FilterEffect effect = currentEffect;
        if (effect != null && effect.hasIntensity()) {
            effect.setIntensity(f);
        }
    }

    @Override
    public void refreshOverlay() {
        if (activeOverlay() != null) {
            activeOverlay().refresh();
        }
    }

    /**
     * Undoes onPause: messages are handled again, the preview view resumes, and an existing
     * count-down view is prepared anew.
     */
    public void onResume() {
        paused = false;
        previewView.onResume();
        if (countDownView != null) {
            countDownView.prepare(activity);
        }
    }

    /**
     * Sets paused first so in-flight decode results get recycled. It then pauses the preview,
     * clears faces, drops every queued message and posted runnable, and releases the count-down
     * view.
     */
    public void onPause() {
        paused = true;
        previewView.onPause();
        if (faceView != null) {
            faceView.clear();
        }
        handler.removeCallbacksAndMessages(null);
        if (countDownView != null) {
            countDownView.release();
        }
    }

    public void setFaceDisplayOrientation(int cameraId, int orientation) {
        if (faceView != null) {
            faceView.setDisplayOrientation(orientation);
        }
    }

    @Override
    public void onFacesDetected(Camera.Face[] faces, CameraProxy cameraProxy) {
        Log.e("KX_PhotoUI", "nsc onFaceDetection");
        faceView.setFaces(faces);
    }

    public void setFaceOrientation(int orientation) {
        if (faceView != null) {
            faceView.setDisplayOrientation(orientation);
        }
    }

    /**
     * Only a changed size triggers a relayout, and any queued UPDATE_PREVIEW_SIZE is replaced, so
     * repeated calls produce one layoutPreview pass.
     */
    public void setPreviewSize(int width, int height) {
        if (previewWidth != width || previewHeight != height) {
            previewWidth = width;
            previewHeight = height;
            if (handler != null) {
                handler.removeMessages(UPDATE_PREVIEW_SIZE);
                handler.sendEmptyMessage(UPDATE_PREVIEW_SIZE);
            }
        }
    }

    /**
     * Enters review mode: decodes the capture in a ReviewSaveTask tracked by reviewTask, shows
     * done and retake, hides the capture controls and pauses face drawing. resetReview reverses
     * all of this.
     */
    protected void startSaveTask(final byte[] data, int orientation, boolean mirrored) {
        reviewTask = new ReviewSaveTask(data, orientation, mirrored);
        reviewTask.execute();
        CameraUtil.fadeIn(doneButton);
        activity.setControlsVisible(false);
        CameraUtil.fadeIn(retakeButton);
        stopFaceDrawing();
    }

    /**
     * Replaces progressDialog with a new dialog, which dismissDialog later closes.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog2(activity, R.style.pano_progress_dialog);
        progressDialog.setProgressStyle(0);
        progressDialog.setMessage(activity.getResources()
                .getString(R.string.being_generated_image));
        progressDialog.show();
    }

    /**
     * Creates the count-down view on first use, then starts counting with the given string and
     * orientation flag.
     */
    public void showCountDown(final int stringId, final boolean orientation) {
        if (null == countDownView) {
            showCountDownView();
        }
        countDownView.startCountDown(stringId, orientation);

    }

    /**
     * Reads the reference-line preference, off by default, and applies it to both the focus
     * overlay's guides and the activity's toggle icon.
     */
    public void refreshReferenceLine() {
        if (focusOverlay != null) {
            boolean showLine = preferences.getBoolean("pref_camera_reference_line_key", false);
            focusOverlay.setGuidesLine(showLine);
            activity.setReferenceLineImage(showLine ? R.mipmap.more_button05_on : R.drawable.referline_selector);
        }
    }

    /**
     * Shows the key, the value and their background, then hides them when the key's one-second
     * fade ends.
     */
    public void showMessage(String key, String value) {
        messageKey.setText(key);
        messageValue.setText(value);
        // Cancelling first lets a new message restart the timing. Once the key's alpha has reached
        // 1, later runs animate from 1 to 1 and only time how long the message stays.
        messageKey.animate().cancel();
        messageKey.animate().setDuration(1000).alpha(1).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                messageValue.setVisibility(View.VISIBLE);
                messageKey.setVisibility(View.VISIBLE);
                backRadioBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                messageValue.setVisibility(View.INVISIBLE);
                messageKey.setVisibility(View.INVISIBLE);
                backRadioBg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }).start();
    }

    public void positionBackRadio(int radioOrientation, int resId) {
        CameraUtil.animateRotation(backRadioBg, radioOrientation, resId);
    }
}
