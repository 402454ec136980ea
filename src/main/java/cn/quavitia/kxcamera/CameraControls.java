/*
 * Runs a small focus state machine (idle, focusing, focusing with a capture owed, success, fail)
 * and turns taps on the preview into Camera.Area lists in the driver's -1000..1000 space through
 * an inverted matrix. The setters for parameters, facing, display orientation and preview rect
 * each rebuild that matrix, and a tap only takes effect once the matrix has been built with
 * non-null parameters. A shutter click goes through cancelFocus, which either calls takePicture
 * now or marks the running focus so that onFocusResult captures when the driver answers. A handler
 * message drops the touch areas three seconds after a touch focus.
 */
package cn.quavitia.kxcamera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.quavitia.kxcamera.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The focus manager of the photo module: chooses the focus mode, runs tap-to-focus with its focus
 * and metering areas, and decides when a shutter click captures (at once, or once the running
 * focus ends). The focus UI is PhotoModule2; the device side is the ControlsListener.
 */
public class CameraControls {
    /**
     * SUCCESS and FAIL both count as a finished focus (isFocusReady); FOCUSING_SNAP_ON_FINISH is
     * FOCUSING with a capture owed for when the result arrives.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    /**
     * The handler message's what; the delay below it is in milliseconds.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
    /** Side of the focus area, as a share of the preview's shorter side. */
    private static final float AREA_SIZE = 0.2f;

    /**
     * A panorama view's side of the camera controls: whether it is active, and the capture's
     * lifecycle, result, position and state.
     */
    public interface PanoramaListener {
        boolean isActive();

        void onResumed();

        void onPaused();

        void onCleared();

        void onStarted();

        void onResult(boolean zoomIn);

        void setPosition(int x, int y);

        void onStateChanged(boolean duringStartPreview);
    }

    /**
     * What the focus manager asks of the camera.
     */
    public interface ControlsListener {
        /** Captures now; false when the capture was refused. */
        boolean takePicture();

        void cancelAutoFocus();

        /** Starts an autofocus run. */
        void onShutterPressed();

        /** Pushes the focus parameters (mode, areas, locks) to the device. */
        void onPressedChanged2();

        void onAutoFocusReset();

        /**
         * Called by setFocusLocked on every lock change, whether it locks or unlocks.
         */
        void onLockChanged(boolean locked);
    }

    private final CameraPreferences preferences;
    private final String[] defaultFocusModes;
    private final ControlsListener listener;
    private final PhotoModule2 ui;
    private final Handler handler;
    private Camera.Parameters parameters;
    private boolean frontFacing;
    private int state = STATE_IDLE;
    /**
     * Set by updateMatrix only; gates focusAt and resetFocus until both a preview size and
     * parameters are known.
     */
    private boolean initialized;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    /**
     * True when the device supports either the AE or the AWB lock; decides whether a focus
     * finished with the shutter pressed locks.
     */
    private boolean lockAeAwbNeeded;
    private boolean aeAwbLock;
    private boolean focusLocked;
    /**
     * Wins over every other source in getFocusMode, including a touch area.
     */
    private String overrideFocusMode;
    /**
     * Null means focus over the whole picture; non-null makes getFocusMode answer auto when focus
     * areas are supported.
     */
    private List<Camera.Area> focusArea;
    private List<Camera.Area> meteringArea;
    private final Rect previewRect = new Rect();
    private int displayOrientation;
    private final Matrix matrix = new Matrix();

    public CameraControls(CameraPreferences preferences, String[] focusModes, Camera.Parameters initial,
                          ControlsListener listener, boolean frontFacing, Looper looper, PhotoModule2 ui) {
        this.preferences = preferences;
        this.defaultFocusModes = focusModes;
        this.listener = listener;
        this.frontFacing = frontFacing;
        this.ui = ui;
        // The reset message ends any touch run, clears the areas and removes the ring.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RESET_TOUCH_FOCUS) {
                    cancelAutoFocusRun();
                    resetFocusIndicator();
                }
            }
        };
        // The matrix may still be unbuilt after this, because updateMatrix returns early while the
        // preview rect is empty.
        setInitialParameters(initial);
    }

    public void setInitialParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
        // With null parameters the support flags keep their old values and the matrix is not
        // rebuilt.
        if (parameters == null) return;
        focusAreaSupported = CameraUtil.supportsAutoFocusArea(parameters);
        meteringAreaSupported = CameraUtil.supportsMeteringArea(parameters);
        lockAeAwbNeeded = CameraUtil.isAutoExposureLockSupported(parameters)
                || CameraUtil.isAutoWhiteBalanceLockSupported(parameters);
        updateMatrix();
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
        updateMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    public void setPreviewRect(Rect rect) {
        previewRect.set(rect);
        updateMatrix();
    }

    /**
     * Rebuilds the matrix only when the size changes, not for every call with the same size.
     */
    public void setPreviewSize(int width, int height) {
        if (previewRect.width() != width || previewRect.height() != height) {
            setPreviewRect(new Rect(0, 0, width, height));
        }
    }

    /** Maps view points to the driver's focus coordinates, -1000..1000. */
    private void updateMatrix() {
        // An empty rect keeps the previous matrix and leaves initialized as it was.
        if (previewRect.width() == 0 || previewRect.height() == 0) return;
        Matrix m = new Matrix();
        // Builds the driver-to-view map, then inverts it. Example: back camera, orientation 0,
        // preview 1000x2000: driver (1000,1000) scales to (500,1000) and moves to (1000,2000), the
        // bottom-right corner; the inverse maps view (500,1000) to driver (0,0).
        m.setScale(frontFacing ? -1 : 1, 1);
        m.postRotate(displayOrientation);
        m.postScale(previewRect.width() / 2000f, previewRect.height() / 2000f);
        m.postTranslate(previewRect.centerX(), previewRect.centerY());
        m.invert(matrix);
        initialized = parameters != null;
    }

    /** The focus mode to use: an override, else the first default mode the device supports. */
    public String getFocusMode() {
        // Order: the override, then auto while a touch area is held, then the saved preference if
        // the device supports it, then the first supported default, then auto, then the device's
        // current mode. Example: a saved mode the device lacks, with defaults continuous-picture
        // then auto, gives continuous-picture if the device supports it.
        if (overrideFocusMode != null) return overrideFocusMode;
        if (parameters == null) return null;
        List<String> supported = parameters.getSupportedFocusModes();
        if (focusAreaSupported && focusArea != null) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        String mode = preferences.getString("pref_camera_focusmode_key", null);
        if (mode == null || !CameraUtil.containsString(mode, supported)) {
            mode = null;
            for (String candidate : defaultFocusModes) {
                if (CameraUtil.containsString(candidate, supported)) {
                    mode = candidate;
                    break;
                }
            }
        }
        if (mode == null) {
            mode = CameraUtil.containsString(Camera.Parameters.FOCUS_MODE_AUTO, supported)
                    ? Camera.Parameters.FOCUS_MODE_AUTO : parameters.getFocusMode();
        }
        return mode;
    }

    /** Forces a focus mode (null: back to the chosen one). */
    public void setOverrideFocusMode(String focusMode) {
        overrideFocusMode = focusMode;
    }

    public List<Camera.Area> getFocusAreas() {
        return focusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return meteringArea;
    }

    public boolean isExposureLocked() {
        return aeAwbLock;
    }

    public void setFocusLocked(boolean locked) {
        aeAwbLock = locked;
        listener.onLockChanged(locked);
    }

    public void onPreviewStarted() {
        state = STATE_IDLE;
    }

    public boolean isFocusReady() {
        return state == STATE_SUCCESS || state == STATE_FAIL;
    }

    /**
     * In infinity, fixed, EDOF and continuous-picture modes a click never waits for a focus
     * result.
     */
    private boolean needAutoFocusCall() {
        String mode = getFocusMode();
        return !(Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode)
                || Camera.Parameters.FOCUS_MODE_FIXED.equals(mode)
                || Camera.Parameters.FOCUS_MODE_EDOF.equals(mode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode));
    }

    /**
     * The shutter was clicked: captures at once when no focus is needed or it has ended; while
     * focusing, captures when the focus ends.
     */
    public void cancelFocus() {
        // A second click while a capture is already owed changes nothing.
        if (!needAutoFocusCall() || state == STATE_IDLE || state == STATE_SUCCESS || state == STATE_FAIL) {
            capture();
        } else if (state == STATE_FOCUSING) {
            state = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    private void capture() {
        // State and the pending reset change only when the capture was accepted; after a refusal a
        // later click tries again.
        if (listener.takePicture()) {
            state = STATE_IDLE;
            handler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    /**
     * Results that arrive in IDLE, SUCCESS or FAIL are ignored, for example after
     * cancelAutoFocusRun has already reset the state.
     */
    public void onFocusResult(boolean focused, boolean shutterPressed) {
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            capture();
        } else if (state == STATE_FOCUSING) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            // Only a touch focus schedules the reset; a whole-picture focus keeps its result.
            if (focusArea != null) {
                handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            if (shutterPressed && lockAeAwbNeeded) {
                setFocusLocked(true);
            }
        }
    }

    /** Continuous focus moved the lens: shows or ends the focus ring at the centre. */
    public void onFocusMove(boolean start) {
        // Skipped while any focus run is going, so the centre ring never replaces a tap's ring.
        if (state != STATE_IDLE || ui == null || previewRect.isEmpty()) return;
        if (start) {
            ui.onFocusStart(previewRect.centerX(), previewRect.centerY());
        } else {
            ui.onFocusCleared();
        }
    }

    /**
     * A running focus is left alone. The lock is released only when no touch area is held, so a
     * tap's lock lasts until its reset.
     */
    public void onPictureDone() {
        if (state == STATE_SUCCESS || state == STATE_FAIL) {
            state = STATE_IDLE;
        }
        if (focusArea == null) {
            setFocusLocked(false);
        }
    }

    /** Tap to focus: focus and meter on the area around the point, then autofocus. */
    public void focusAt(int x, int y) {
        // A tap is ignored while a capture is owed, so that capture is not lost.
        if (!initialized || state == STATE_FOCUSING_SNAP_ON_FINISH) return;
        if (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL) {
            cancelAutoFocusRun();
        }
        // Example: a 1080x1920 preview gives a 216-pixel focus square and a 324-pixel metering
        // square.
        int size = (int) (Math.min(previewRect.width(), previewRect.height()) * AREA_SIZE);
        if (focusAreaSupported) {
            focusArea = areaAround(x, y, size);
        }
        if (meteringAreaSupported) {
            meteringArea = areaAround(x, y, (int) (size * 1.5f));
        }
        if (ui != null) {
            ui.onFocusStart(x, y);
            ui.onFocusPositionChanged(x, y);
        }
        // The areas reach the device before the autofocus starts, so the run uses them.
        listener.onPressedChanged2();
        if (focusAreaSupported) {
            state = STATE_FOCUSING;
            listener.onShutterPressed();
        } else {
            handler.removeMessages(RESET_TOUCH_FOCUS);
            handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    private List<Camera.Area> areaAround(int x, int y, int size) {
        // Shifts the square so it stays inside the preview. Example: x=10, size 216: 10-108=-98 is
        // raised to the left edge 0.
        int left = clamp(x - size / 2, previewRect.left, previewRect.right - size);
        int top = clamp(y - size / 2, previewRect.top, previewRect.bottom - size);
        RectF rect = new RectF(left, top, left + size, top + size);
        matrix.mapRect(rect);
        Rect area = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        // Clips any rounding past the driver's range.
        area.intersect(-1000, -1000, 1000, 1000);
        List<Camera.Area> areas = new ArrayList<>();
        // A single area, so weight 1 has no other area to weigh against.
        areas.add(new Camera.Area(area, 1));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private void cancelAutoFocusRun() {
        // With the areas cleared, getFocusMode goes back to the chosen mode.
        focusArea = null;
        meteringArea = null;
        listener.cancelAutoFocus();
        state = STATE_IDLE;
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /** Back to the chosen focus mode over the whole picture. */
    public void resetFocus() {
        // Unlike cancelAutoFocusRun, it leaves the state and the driver's focus run alone.
        if (!initialized) return;
        focusArea = null;
        meteringArea = null;
        if (ui != null) ui.onFocusCleared();
    }

    public void resetFocusIndicator() {
        if (ui != null) ui.onFocusCleared();
    }

    public void clear() {
        // Makes no driver call and does not touch the ring.
        state = STATE_IDLE;
        focusArea = null;
        meteringArea = null;
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void onCameraClosed() {
        state = STATE_IDLE;
        // The areas are kept; only the lock is cleared, without telling the listener.
        aeAwbLock = false;
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }
}
