package cn.quavitia.kxcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import cn.quavitia.kxcamera.ui.PanoProgressBar;
import cn.quavitia.kxcamera.ui.ShutterButton;
import cn.quavitia.kxcamera.util.CameraUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The panorama side of the camera UI: the host of the panorama capture. It opens the camera for
 * its own preview, and a shutter click starts a sweep: each preview frame goes to the stitcher,
 * whose frame offsets move the guide and the progress. A second click, or a full sweep, stitches
 * the frames and saves the panorama, which is then shown for review a moment before the preview
 * comes back.
 */
public class PanoramaModule implements PanoramaHost, ShutterButton.OnShutterButtonListener {
    private static final String TAG = "KX_PanoramaModule";

    /**
     * What the panorama capture asks of the preview UI: overlays and face drawing.
     */
    public interface PanoramaListener {
        void resumeFaceDrawing();

        void setOverlayVisible(boolean visible);

        void setOverlayEnabled(boolean enabled);

        void refreshOverlay();

        void stopFaceDrawing();
    }

    /** The sweep in degrees that makes a whole panorama. */
    private static final int SWEEP_DEGREES = 160;
    /** Degrees between two frames above which the sweep is too fast. */
    private static final float MAX_SPEED = 10f;
    /** How long the saved panorama is shown. */
    private static final long REVIEW_MILLIS = 2000;

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_CAPTURING = 1;
    private static final int STATE_SAVING = 2;
    private static final int STATE_REVIEW = 3;

    private final CameraActivity activity;
    private final PanoramaUi ui;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Mosaic mosaic = new Mosaic();
    private Camera camera;
    private Camera.Size previewSize;
    private float viewAngle;
    private float lastAngle;
    private int state = STATE_PREVIEW;
    private int orientation;
    private boolean paused;

    public PanoramaModule(CameraActivity activity, ViewGroup container) {
        this.activity = activity;
        ui = new PanoramaUi(activity, this, container);
        ui.setMaxProgress(SWEEP_DEGREES);
        ui.setDirectionChangeListener(new PanoProgressBar.OnDirectionChangeListener() {
            @Override
            public void onDirectionChange(int direction) {
                ui.setDirection(direction);
            }
        });
    }

    public void onResume() {
        try {
            camera = CameraHolder.getInstance().open(CameraHolder.getInstance().getDefaultCameraId());
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
            return;
        }
        paused = false;
        Camera.Parameters parameters = camera.getParameters();
        previewSize = parameters.getPreviewSize();
        viewAngle = parameters.getHorizontalViewAngle();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                onFrame();
            }
        });
        ui.resetForNewPano();
        activity.setLoading(false);
        if (ui.getSurfaceTexture() != null) {
            onPreviewSurfaceAvailable();
        }
    }

    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            CameraHolder.getInstance().release();
            camera = null;
        }
        ui.dismissDialogs();
        paused = true;
        if (state != STATE_SAVING) {
            // While stitching, the memory is freed once the stitch thread is done with it.
            mosaic.freeMosaicMemory();
            state = STATE_PREVIEW;
        }
    }

    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onPreviewSurfaceAvailable() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(ui.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start the preview", e);
        }
    }

    @Override
    public void onPreviewSurfaceDestroyed() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** A cancelled capture goes back to the preview, nothing saved. */
    @Override
    public void onProgressCancel() {
        if (state == STATE_CAPTURING) {
            mosaic.reset();
            resetToPreview();
        }
    }

    @Override
    public void onShutterClick() {
        switch (state) {
            case STATE_PREVIEW:
                startCapture();
                break;
            case STATE_CAPTURING:
                stopCapture();
                break;
        }
    }

    @Override
    public void onPressedChanged2() {
    }

    private void startCapture() {
        if (camera == null) {
            return;
        }
        mosaic.allocateMosaicMemory(previewSize.width, previewSize.height);
        lastAngle = 0;
        ui.resetCaptureUi();
        ui.resetCaptureProgress();
        ui.onCaptureStarted();
        ui.showProgressLayout();
        activity.setLoading(false);
        state = STATE_CAPTURING;
    }

    /** A preview frame while capturing: to the stitcher, and its offset to the guide. */
    private void onFrame() {
        if (state != STATE_CAPTURING) {
            return;
        }
        float[] frame = mosaic.setSourceImageFromGPU();
        // The offset in frame widths, as degrees of the camera's view.
        float angle = frame[2] / previewSize.width * viewAngle;
        float speed = angle - lastAngle;
        lastAngle = angle;
        ui.onPanoramaMove(speed, 0, -angle, 0, MAX_SPEED);
        if (Math.abs(angle) >= SWEEP_DEGREES) {
            stopCapture();
        }
    }

    /** Stitches the frames off the main thread, then saves the panorama and shows it. */
    private void stopCapture() {
        state = STATE_SAVING;
        ui.showSavingDialog();
        ui.startSavingProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] jpeg = mosaic.createMosaic(true) == 0 ? compress(mosaic.getFinalMosaicNV21()) : null;
                final int progress = mosaic.reportProgress(true, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ui.setSavingProgress(progress);
                        if (paused) {
                            mosaic.freeMosaicMemory();
                            state = STATE_PREVIEW;
                            return;
                        }
                        onStitched(jpeg);
                    }
                });
            }
        }, "PanoramaStitch").start();
    }

    /** The stitched NV21 picture as a JPEG; its width and height are its last 8 bytes. */
    private static byte[] compress(byte[] nv21) {
        ByteBuffer sizes = ByteBuffer.wrap(nv21, nv21.length - 8, 8);
        int width = sizes.getInt();
        int height = sizes.getInt();
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 90, out);
        return out.toByteArray();
    }

    private void onStitched(final byte[] jpeg) {
        ui.dismissDialogs();
        if (jpeg == null || activity.getMediaSaveService() == null) {
            resetToPreview();
            return;
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        long date = System.currentTimeMillis();
        String storage = CameraPreferences.getInstance(activity).getString("pref_camera_storage_key", StorageSettings.DEFAULT);
        activity.getMediaSaveService().addImageWithSize(jpeg, storage, CameraUtil.createJpegName(date), date,
                activity.getLocationRecorder().getLocation(), bitmap.getWidth(), bitmap.getHeight(), 0, null,
                new MediaSaveService.OnSaveListener() {
                    @Override
                    public void onSaved(Uri uri) {
                        activity.setLastUri(uri);
                    }
                }, activity.getContentResolver());
        ui.markFirstTakeDone();
        ui.setReviewBitmap(bitmap, 0);
        activity.setLoading(false);
        state = STATE_REVIEW;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetToPreview();
            }
        }, REVIEW_MILLIS);
    }

    private void resetToPreview() {
        ui.resetForNewPano();
        ui.resetCaptureProgress();
        activity.setLoading(false);
        state = STATE_PREVIEW;
    }
}
