/*
 * Builds the panorama capture screen: it inflates the panorama layout into the given container and
 * drives the views it finds there. The preview TextureView's surface is kept in surfaceTexture and
 * reported to the host when it becomes available or is destroyed, so getSurfaceTexture returns
 * null until then. onPanoramaMove updates the too-fast hint and the capture progress bar, and
 * moves the guide according to direction, which setDirection sets to 0, 1 or 2. resetCaptureUi and
 * resetForNewPano re-center the guide; setReviewBitmap swaps the preview for the review image, and
 * resetForNewPano swaps it back. A first-take intro text is shown while the preference
 * "IS_FIRST_TAKE" is true; markFirstTakeDone writes it false. The PanoramaListener callbacks do
 * nothing, and isActive always returns false.
 */
package cn.quavitia.kxcamera;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavitia.kxcamera.ui.PanoProgressBar;
import cn.quavitia.kxcamera.ui.ProgressDialog2;
import cn.quavitia.kxcamera.util.CameraUtil;

import filter.camera.snap.photo.video.panorama.R;

/**
 * pananorama ui,include capture preview ui,review ui and progressdialog,
 */
public class PanoramaUi implements CameraControls.PanoramaListener {
    private CameraActivity activity;
    private PanoramaHost host;
    /**
     * Applied to the negated scroll offset in onPanoramaMove. pointBuffer is the reused x,y pair
     * for that mapping, so no array is allocated per move.
     */
    private Matrix rotationMatrix = new Matrix();
    private float[] pointBuffer = new float[2];

    private ViewGroup container;
    private TextureView previewTexture;
    private FrameLayout previewFrame;
    //capture progress bar and progress mark
    private PanoProgressBar captureProgressBar;
    private LinearLayout guideLayout;
    private RelativeLayout paddingLayout;
    private ImageView guideImage;
    private ImageView guideLeftImage;
    private ImageView guideRightImage;
    private TextView tooFastText;
    private LinearLayout progressLayout;
    /**
     * Furthest progress reached in the current direction: the most negative value for direction 1,
     * the largest for direction 2. It is zeroed for direction 0 and by both reset methods, so
     * within a capture the guide only moves one way.
     */
    private float progressOffset;

    //saving progress bar
    private PanoProgressBar saveProgressBar;

    private ImageView reviewImage;
    private View reviewLayout;

    //capture layout include preview ui
    private FrameLayout captureLayout;
    private FrameLayout previewRoot;


    //pano saving progress dialog
    private ProgressDialog2 savingDialog;
    private ProgressDialog2 progressDialog;

    private TextView introText;
    private SharedPreferences preferences;
    /**
     * Cached copy of the "IS_FIRST_TAKE" preference. It is re-read in resetCaptureUi and
     * resetForNewPano, and markFirstTakeDone does not update it.
     */
    private boolean firstTake;
    private SurfaceTexture surfaceTexture;

    /**
     * Read by onPanoramaMove; only 0, 1 and 2 have effects.
     */
    public int direction;

    public PanoramaUi(CameraActivity activity, PanoramaHost host, ViewGroup container) {
        this.activity = activity;
        this.host = host;
        this.container = container;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        //init layout
        activity.getLayoutInflater().inflate(R.layout.panorama_module, this.container, true);
        previewRoot = this.container.findViewById(R.id.preview_root);
        previewTexture = this.container.findViewById(R.id.preview_content);
        previewTexture.setSurfaceTextureListener(surfaceListener);
        // Uses the same id as previewRoot, so previewFrame and previewRoot are the same view.
        previewFrame = this.container.findViewById(R.id.preview_root);
        reviewImage = this.container.findViewById(R.id.pano_reviewarea);
        captureProgressBar = this.container.findViewById(R.id.pano_capture_progressBar);
        captureProgressBar.setDoneColor(Color.RED);
        guideImage = this.container.findViewById(R.id.oration_img);
        guideLeftImage = this.container.findViewById(R.id.oration_img_left);
        guideRightImage = this.container.findViewById(R.id.oration_img_right);
        guideLayout = this.container.findViewById(R.id.oration_img_llt);
        paddingLayout = this.container.findViewById(R.id.padding_llt);
        progressLayout = this.container.findViewById(R.id.pano_progressBar_llt);

        firstTake = preferences.getBoolean("IS_FIRST_TAKE", true);
        introText = this.container.findViewById(R.id.tv_introduce);
        introText.setVisibility(firstTake ? View.VISIBLE : View.INVISIBLE);

        reviewLayout = this.container.findViewById(R.id.pano_review_layout);
        captureLayout = this.container.findViewById(R.id.panorama_capture_layout);
        tooFastText = this.container.findViewById(R.id.pano_capture_too_fast_textview);

        initSavingProgress(activity.getResources());
    }

    private void showTooFastHint() {
        tooFastText.setVisibility(View.VISIBLE);
    }

    private void hideTooFastHint() {
        tooFastText.setVisibility(View.INVISIBLE);
    }

    /**
     * Indicator width is 0 and the range is 0 to 100, so setSavingProgress takes a percentage.
     */
    private void initSavingProgress(Resources res) {
        saveProgressBar = container.findViewById(R.id.pano_saving_progress_bar);
        saveProgressBar.setIndicatorWidth(0);
        saveProgressBar.setMaxProgress(100);
        saveProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        saveProgressBar.setDoneColor(res.getColor(R.color.pano_progress_indication));
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onResult(boolean zoomIn) {

    }

    @Override
    public void setPosition(int x, int y) {

    }

    @Override
    public void onStateChanged(boolean duringStartPreview) {

    }

    /**
     * Direction 0 also shows the center guide image; 1 and 2 leave it unchanged. Any other value
     * is stored but changes no visibility.
     */
    public void setDirection(int dir) {
        direction = dir;
        switch (direction) {
            case 0:
                guideImage.setVisibility(View.VISIBLE);
                guideLeftImage.setVisibility(View.VISIBLE);
                guideRightImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                guideLeftImage.setVisibility(View.VISIBLE);
                guideRightImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                guideLeftImage.setVisibility(View.INVISIBLE);
                guideRightImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setReviewBitmap(Bitmap bitmap, int orientation) {
        // A nonzero orientation produces a rotated copy of the bitmap. A null bitmap skips this
        // and is passed on unchanged to loadThumbnail and the review image.
        if (bitmap != null && orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        activity.loadThumbnail(bitmap);
        reviewImage.setImageBitmap(bitmap);
        previewFrame.setVisibility(View.INVISIBLE);
        reviewImage.setVisibility(View.VISIBLE);
        reviewLayout.setVisibility(View.VISIBLE);
        activity.setControlsVisible(false);
    }

    public void showSavingDialog() {
        // Each call creates a new dialog and replaces the stored reference; dismissDialogs only
        // closes the most recent one.
        progressDialog = new ProgressDialog2(activity, R.style.pano_progress_dialog);
        progressDialog.setProgressStyle(0);
        progressDialog.show();
    }

    public void markFirstTakeDone() {
        // Writes the preference only once; the intro text stays visible until the next reset
        // re-reads it.
        if (firstTake) {
            preferences.edit().putBoolean("IS_FIRST_TAKE", false).apply();
        }
    }

    public void onPanoramaMove(float velocityX, float velocityY, float scrollX, float scrollY, float maxSpeed) {
        // Shown when either velocity component exceeds maxSpeed, and hidden as soon as both are
        // back within it.
        if (Math.abs(velocityX) > maxSpeed ||
                Math.abs(velocityY) > maxSpeed) {
            showTooFastHint();
        } else {
            hideTooFastHint();
        }

        pointBuffer[0] = -scrollX;
        pointBuffer[1] = -scrollY;
        rotationMatrix.mapPoints(pointBuffer);

        // Takes the axis with the larger magnitude, keeping its sign; a mapped point of (-40, 10)
        // gives -40.
        int progressX = (int) (Math.abs(pointBuffer[0]) > Math.abs(pointBuffer[1]) ? pointBuffer[0] : pointBuffer[1]);

        //change the progress on capture progessbar
        captureProgressBar.setProgress(progressX);

        // Track width: the screen width minus 130dp.
        int screenWidth = CameraUtil.getScreenWidth(activity) - CameraUtil.dpToPx(130);
        ViewGroup.LayoutParams lp;
        switch (direction) {
            case 0:
                progressOffset = 0;
                break;
            case 1:
                // Keeps the most negative progress, so moving back does not pull the guide back.
                if (progressX < progressOffset) {
                    progressOffset = progressX;
                }

                float x = Math.abs(progressOffset);
                // The offset magnitude divided by 159 scales screenWidth, measured from the right
                // edge. With screenWidth 900 and offset -53: 900*53/159 = 300, so the guide sits
                // at x = 600 and moves left as the offset grows.
                int width = (int) (screenWidth * (x / 159));
                width = screenWidth - width;
                guideLayout.setX(width);

                lp = paddingLayout.getLayoutParams();
                ((FrameLayout.LayoutParams) lp).leftMargin = width + CameraUtil.dpToPx(25);
                paddingLayout.setLayoutParams(lp);

                break;
            case 2:
                if (progressX > progressOffset) {
                    progressOffset = progressX;
                }

                // Measured from the left edge. With screenWidth 900 and offset 53, the guide sits
                // at x = 300 and the right margin becomes 600 px plus 25dp.
                width = (int) (screenWidth * (progressOffset / 159));
                guideLayout.setX(width);

                lp = paddingLayout.getLayoutParams();
                ((FrameLayout.LayoutParams) lp).rightMargin = screenWidth - width + CameraUtil.dpToPx(25);
                paddingLayout.setLayoutParams(lp);
                break;
        }
    }

    public void setSavingProgress(int progress) {
        saveProgressBar.setProgress(progress);
    }

    public void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

    public void updateRotation() {
        // Difference between the device and screen rotation, normalized into 0..359. Device 270
        // with screen 90 gives 180, which flips the preview; device 90 with screen 0 gives 90,
        // which leaves it at 0.
        int rotationOfDevice = host.getOrientation();
        int currentRotation = CameraUtil.getScreenRotationDegrees(activity);
        int rotationBias = (rotationOfDevice - currentRotation + 360) % 360;
        if (rotationBias >= 180) {
            previewTexture.setRotation(180);
        } else {
            previewTexture.setRotation(0);
        }
    }

    public Point getPreviewSize() {
        return new Point(previewTexture.getWidth(), previewTexture.getHeight());
    }

    public View getPreviewRoot() {
        return previewRoot;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d("KX_Camera_PanoramaUI", "surfaceTexture is Available");
            // Stored before notifying the host, so getSurfaceTexture already returns the surface
            // inside onPreviewSurfaceAvailable.
            surfaceTexture = surface;
            host.onPreviewSurfaceAvailable();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The host is told while the surface is still valid. Returning true lets the
            // TextureView release the SurfaceTexture itself.
            host.onPreviewSurfaceDestroyed();
            surfaceTexture = null;
            Log.d("KX_Camera_PanoramaUI", "surfaceTexture is destroyed");
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Called on every new frame, so this logs once per frame.
            Log.d("KX_Camera_PanoramaUI", "surfaceTexture is Updated");
        }
    };

    public void onCaptureStarted() {
        introText.setVisibility(View.INVISIBLE);
        activity.setLoading(true);
    }

    /**
     * Restores the capture state for another attempt: re-reads the first-take flag, hides the
     * too-fast hint, clears progressOffset, and puts the guide at half the track width with zero
     * padding margins. Unlike resetForNewPano, it leaves the review views alone.
     */
    public void resetCaptureUi() {
        firstTake = preferences.getBoolean("IS_FIRST_TAKE", true);
        introText.setVisibility(firstTake ? View.VISIBLE : View.INVISIBLE);
        activity.setLoading(true);

        hideTooFastHint();
        progressOffset = 0;
        int w = (CameraUtil.getScreenWidth(activity) - CameraUtil.dpToPx(130)) / 2;

        guideLeftImage.setVisibility(View.VISIBLE);
        guideRightImage.setVisibility(View.VISIBLE);

        guideLayout.setX(w);
        ViewGroup.LayoutParams lp = paddingLayout.getLayoutParams();
        ((FrameLayout.LayoutParams) lp).leftMargin = 0;
        ((FrameLayout.LayoutParams) lp).rightMargin = 0;
        paddingLayout.setLayoutParams(lp);
    }

    /**
     * Leaves review mode: shows the controls and preview, hides the review and progress layouts,
     * then re-centers the guide and the intro text the same way resetCaptureUi does.
     */
    public void resetForNewPano() {
        activity.setControlsVisible(true);
        reviewLayout.setVisibility(View.GONE);
        reviewImage.setVisibility(View.INVISIBLE);
        previewFrame.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
        progressOffset = 0;
        int w = (CameraUtil.getScreenWidth(activity) - CameraUtil.dpToPx(130)) / 2;
        guideLeftImage.setVisibility(View.VISIBLE);
        guideRightImage.setVisibility(View.VISIBLE);
        guideLayout.setX(w);
        ViewGroup.LayoutParams lp = paddingLayout.getLayoutParams();
        ((FrameLayout.LayoutParams) lp).leftMargin = 0;
        ((FrameLayout.LayoutParams) lp).rightMargin = 0;
        paddingLayout.setLayoutParams(lp);

        firstTake = preferences.getBoolean("IS_FIRST_TAKE", true);
        Log.d("KX_Camera_PanoramaUI", "reset: visabale" + (firstTake ? "Y" : "N"));
        introText.setVisibility(firstTake ? View.VISIBLE : View.INVISIBLE);
        activity.setLoading(true);
    }

    public void resetCaptureProgress() {
        captureProgressBar.reset();
    }

    /**
     * The bar is cleared before saving progress is reported, and set to grow from the right.
     */
    public void startSavingProgress() {
        saveProgressBar.reset();
        saveProgressBar.setRightIncreasing(true);
    }

    /**
     * Passes the listener through to the capture progress bar, which decides when direction
     * changes are reported.
     */
    public void setDirectionChangeListener(PanoProgressBar.OnDirectionChangeListener listener) {
        captureProgressBar.setOnDirectionChangeListener(listener);
    }

    /**
     * Sets the capture bar's range, which the progress values from onPanoramaMove are set against.
     */
    public void setMaxProgress(int maxProgress) {
        captureProgressBar.setMaxProgress(maxProgress);
    }

    public void setGuideBitmap(Bitmap bitmap) {
        guideImage.setImageBitmap(bitmap);
    }

    public void showProgressLayout() {
        progressLayout.setVisibility(View.VISIBLE);
    }
}
