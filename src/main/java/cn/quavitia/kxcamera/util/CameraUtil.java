package cn.quavitia.kxcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.quavitia.kxcamera.CameraHolder;
import cn.quavitia.kxcamera.CameraProxy;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera helpers: opening the device, orientation and rotation arithmetic, parameter checks,
 * sizes, bitmaps and small view effects.
 */
public class CameraUtil {
    private static final String TAG = "KX_CameraUtil";

    /** Messages of the module handler that openCamera reports failures with. */
    private static final int CAMERA_OPEN_FAILED = 9;
    private static final int CAMERA_OPEN_ERROR = 10;

    /** Orientation hysteresis, in degrees, before a new rounded orientation is taken. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private static float density = 1f;
    private static int screenWidth;
    private static int screenHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Opens the camera. A device that cannot be opened is reported to the handler as
     * CAMERA_OPEN_FAILED (null is returned), a later device error as CAMERA_OPEN_ERROR; after an
     * open the listener runs on the handler.
     */
    public static CameraProxy openCamera(Activity activity, int cameraId, final Handler handler, Runnable openListener) {
        Camera camera;
        try {
            camera = CameraHolder.getInstance().open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            handler.sendEmptyMessage(CAMERA_OPEN_FAILED);
            return null;
        }
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera c) {
                handler.sendEmptyMessage(CAMERA_OPEN_ERROR);
            }
        });
        if (openListener != null) {
            handler.post(openListener);
        }
        return new CameraProxy(camera);
    }

    /** The largest supported fps range, as {min, max}; null when the device lists none. */
    public static int[] getPreviewFpsRange(Camera.Parameters params) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        int[] best = ranges.get(0);
        for (int[] range : ranges) {
            if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    || (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    && range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = range;
            }
        }
        return new int[]{best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]};
    }

    /**
     * The preview size of the target ratio (within 0.05) whose short side is nearest the screen's
     * short side; without one of that ratio, the size nearest in short side whatever its ratio.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int target = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.05) continue;
            if (Math.abs(Math.min(size.width, size.height) - target) < minDiff) {
                optimal = size;
                minDiff = Math.abs(Math.min(size.width, size.height) - target);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(Math.min(size.width, size.height) - target) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(Math.min(size.width, size.height) - target);
                }
            }
        }
        return optimal;
    }

    public static boolean containsString(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static List<String> splitCommaSeparated(String str) {
        if (str == null) return null;
        List<String> list = new ArrayList<>();
        for (String part : str.split(",")) {
            if (!part.isEmpty()) list.add(part);
        }
        return list;
    }

    public static int getScreenRotationDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The preview rotation for a screen rotation: front cameras are mirrored. */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfo()[cameraId];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The JPEG rotation for a device orientation; an unknown orientation gives the sensor's own. */
    public static int getJpegRotation(int cameraId, int orientation) {
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfo()[cameraId];
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    public static void setGpsLocation(Camera.Parameters parameters, Location location) {
        parameters.removeGpsData();
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            if (lat != 0d || lon != 0d) {
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                parameters.setGpsProcessingMethod(location.getProvider().toUpperCase(Locale.ROOT));
                if (location.hasAltitude()) {
                    parameters.setGpsAltitude(location.getAltitude());
                } else {
                    parameters.setGpsAltitude(0);
                }
                if (location.getTime() != 0) {
                    parameters.setGpsTimestamp(location.getTime() / 1000);
                }
            }
        }
    }

    /**
     * Rounds a device angle to 0, 90, 180 or 270. The previous value is kept until the angle is
     * more than 45 + hysteresis degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /** Whether the device offers the automatic scene mode. */
    public static boolean hasAsdMode(Camera.Parameters params) {
        return containsString("asd", params.getSupportedSceneModes());
    }

    /** Whether the device can detect scenes by itself. */
    public static boolean isSceneAsdSupported(Camera.Parameters params) {
        return params != null && containsString("on", splitCommaSeparated(params.get("scene-detect-values")));
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Decodes a JPEG sampled down by powers of two until its pixels fit in maxBytes. */
    public static Bitmap decodeSampledBitmap(byte[] jpeg, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes) {
            sample *= 2;
        }
        return decodeBitmap(jpeg, sample);
    }

    public static Bitmap decodeBitmap(byte[] jpeg, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    public static int getScreenWidth(Context context) {
        return screenWidth > 0 ? screenWidth : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight > 0 ? screenHeight : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean supportsAutoFocusArea(Camera.Parameters params) {
        return params.getMaxNumFocusAreas() > 0
                && containsString(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    public static boolean supportsMeteringArea(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
        return params.isAutoExposureLockSupported();
    }

    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
        return params.isAutoWhiteBalanceLockSupported();
    }

    /** Whether the camera has a flash: it lists a flash mode besides "off". */
    public static boolean hasFlashModes(Camera.Parameters params) {
        if (params == null) return false;
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null) return false;
        for (String mode : modes) {
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(mode)) return true;
        }
        return false;
    }

    /** The last picture name given, and how many more pictures of its second had a name since. */
    private static String lastJpegName;
    private static int sameSecondCount;

    /**
     * A file name for a picture taken at the time, IMG_yyyyMMdd_HHmmss; more pictures of the same
     * second get _1, _2 ... after it, so that no picture takes an earlier one's name.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
        if (!name.equals(lastJpegName)) {
            lastJpegName = name;
            sameSecondCount = 0;
            return name;
        }
        return name + "_" + (++sameSecondCount);
    }

    /**
     * The preview shape: 1 16:9, 2 4:3, 3 3:2, 4 longer than 16:9 (full screen), 5 square; 0
     * other.
     */
    public static int aspectRatioCode(int width, int height) {
        double ratio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(ratio - 1d) < 0.02) return 5;
        if (Math.abs(ratio - 4d / 3) < 0.02) return 2;
        if (Math.abs(ratio - 3d / 2) < 0.02) return 3;
        if (Math.abs(ratio - 16d / 9) < 0.02) return 1;
        if (ratio > 16d / 9) return 4;
        return 0;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    public static boolean hasFlashFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** Shows the view with a short fade; nothing for a view not there. */
    public static void fadeIn(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) return;
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).setListener(null);
    }

    /** Hides the view with a short fade; nothing for a view not there. */
    public static void fadeOut(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /** Turns the view to the degrees over the duration in milliseconds. */
    public static void animateRotation(View view, int degrees, int durationMillis) {
        view.animate().rotation(degrees).setDuration(durationMillis);
    }

    public static void requireNonNullValue(Object object) {
        if (object == null) throw new NullPointerException();
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Full brightness for the window, or the system's brightness. */
    public static void setWindowBrightness(Window window, boolean full) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = full ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(params);
    }
}
