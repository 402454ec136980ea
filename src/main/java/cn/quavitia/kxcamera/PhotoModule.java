/*
 * Runs a still-photo camera session on the legacy android.hardware.Camera API. It opens the
 * device, copies preference values into a working Camera.Parameters, and runs the preview on a
 * SurfaceTexture from the preview UI. Each picture's JPEG is either saved through the media save
 * service, optionally after a JpegProcessor filter pass, or returned to the app that launched the
 * capture intent. An int state (stopped, idle, focusing, snapshot, updating size) gates the
 * shutter, tap-to-focus and capture, and switches preview interaction on or off. The lifecycle
 * order is initialize, onStart, onResume (open camera, start preview), then onStop and onPause
 * (stop preview, drop queued messages, release camera); a main-looper handler runs the delayed
 * steps in between.
 */
package cn.quavitia.kxcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import cn.quavitia.kxcamera.AutoFocusCallback;
import cn.quavitia.kxcamera.CameraProxy;
import cn.quavitia.kxcamera.FocusMoveCallback;
import cn.quavitia.kxcamera.PictureCallback;
import cn.quavitia.kxcamera.ShutterCallback;
import cn.quavitia.kxcamera.exif.ExifData;
import cn.quavitia.kxcamera.exif.ExifRational;
import cn.quavitia.kxcamera.exif.ExifTag;
import cn.quavitia.kxcamera.exif.ExifUtil;
import cn.quavitia.kxcamera.ui.CaptureControls;
import cn.quavitia.kxcamera.ui.ShutterButton;
import cn.quavitia.kxcamera.util.CameraUtil;
import cn.quavitia.kxcamera.util.SdkVersion;

import com.fenvaro.cfilters.EffectFactory;
import com.fenvaro.cfilters.FilterEffect;
import com.fenvaro.cfilters.FrameListener;
import com.fenvaro.cfilters.JpegProcessor;
import com.fenvaro.cfilters.OffScreenRender;

import filter.camera.snap.photo.video.panorama.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the listener interfaces of the controls, shutter button, media save service, settings
 * screen and SharedPreferences, so this one object is registered with each of them and receives
 * all their callbacks on its own fields.
 */
public class PhotoModule implements CameraModule, CaptureControls, CameraControls.ControlsListener, ShutterButton.OnShutterButtonListener, MediaSaveService.OnQueueStateListener, CameraPreference.CameraSettingListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Values of the state field. setState turns preview interaction off for 0, 3 and 4 and on for
     * IDLE and FOCUSING.
     */
    private static final int PREVIEW_STOPPED = 0;
    private static final int IDLE = 1;  // preview is active
    private static final int FOCUSING = 2;
    private static final int SNAPSHOT_IN_PROGRESS = 3;
    private static final int STATE_UPDATE_PREVIEW_SIZE = 4;

    private static final String TAG = "KX_PhotoModule";

    /**
     * Holds the module only through a WeakReference, so delayed messages still sitting in the main
     * looper do not keep a dropped module reachable; a message that arrives after the module is
     * collected is ignored.
     */
    private static class MainHandler extends Handler {
        WeakReference<PhotoModule> activityRef;

        public MainHandler(PhotoModule activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<PhotoModule>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoModule photoModule = activityRef.get();
            if (photoModule == null) {
                return ;
            }
            
            switch (msg.what) {
                // Posted after a picture-size preference change. restartPreview resets focus and
                // runs startPreview, which re-applies every parameter group, including the new
                // picture size and the preview size derived from it.
                case UPDATE_PREFERENCE_PREVIEW_SIZE: {
                    photoModule.restartPreview();
                    break;
                }
                // Sent by startSession while the media service has not been attached yet;
                // attachMediaService does that once and then sets mediaServiceReady.
                case FIRST_TIME_INIT: {
                    photoModule.attachMediaService();
                    break;
                }
                // keepScreenOn removes any pending message of this kind before setting the flag,
                // so only a message sent after the latest keepScreenOn clears it.
                case CLEAR_SCREEN_DELAY: {
                    photoModule.activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case SWITCH_CAMERA: {
                    photoModule.switchCamera();
                    break;
                }
                // Skipped while there is no camera or canCapture is false. The block locks the
                // same cameraDevice monitor as applyCameraParameters, so it reads fresh
                // parameters, sets the two vendor keys with the level from arg1, and writes them
                // back without another parameter write interleaving.
                case SET_SKIN_TONE:
                    if (photoModule.cameraDevice == null || !photoModule.canCapture()) {
                        return;
                    }
                    synchronized (photoModule.cameraDevice) {
                        photoModule.cameraParameters = photoModule.cameraDevice.getParameters();
                        photoModule.cameraParameters.set("skinToneEnhancement-values", "enable");
                        photoModule.cameraParameters.set("skinToneEnhancement", String.valueOf(msg.arg1));
                        photoModule.cameraDevice.setParameters(photoModule.cameraParameters);
                    }
                    break;
                // Scene detection is enabled only while the preview is idle, not during focusing,
                // a snapshot or a preview-size update.
                case ENABLE_SCENE_DETECTION: {
                    if (photoModule.state == IDLE) {
                        photoModule.cameraDevice.enableSceneDetection();
                    }
                    break;
                }
                case PREVIEW_IDLE: {
                    photoModule.onPreviewIdle();
                    break;
                }
                // Sent 500 ms after openCameraDevice, which gives the preview root time to be laid
                // out so applyPreviewSize reads a real width and height.
                case ONE_TIME_INIT: {
                    photoModule.applyPreviewSize();
                    break;
                }
                // Both flags make startSession return at once on later resumes; no code in this
                // class resets either of them.
                case CAMERA_OPEN_FAILED:
                    photoModule.cameraConnectFailed = true;
                    Toast.makeText(photoModule.activity, R.string.cannot_connect_camera, Toast.LENGTH_SHORT).show();
                    break;
                case CAMERA_OPEN_ERROR:
                    photoModule.cameraError = true;
                    Toast.makeText(photoModule.activity, R.string.camera_error_title, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Current step of the capture flow. Only setState writes it, and that call also updates
     * preview interaction.
     */
    private int state = PREVIEW_STOPPED;
    private boolean captureInProgress = false;
    private CameraProxy cameraDevice;
    private CameraActivity activity;
    private CameraControls cameraControls;
    private View rootView;
    private Handler handler;
    private String sceneMode;
    private PreferenceGroup preferenceGroup;
    private CameraPreferences settings;
    /**
     * Preview and review UI. It supplies the SurfaceTexture, countdown, dialogs and face boxes,
     * and receives the captured JPEG.
     */
    private PhotoModule2 previewUi;

    /**
     * Set after a preview start or a size change. The next startPreview then stops a running
     * preview first, so the new size is applied on a fresh start.
     */
    private boolean previewDirty = false;
    private boolean paused;

    private ContentResolver contentResolver;

    /**
     * Working parameter set. It is re-read from the device after most writes, because the driver
     * can adjust values such as zoom, scene-dependent modes or the preview size.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Snapshot read right after each open. It feeds the capability flags, the preference screen,
     * controls creation and the face-detection check.
     */
    private Camera.Parameters initialParameters;
    private int zoomIndex;
    /**
     * startPreview does nothing until this is true. On the first open, openCameraDevice calls
     * startPreview before setting it, so that first call returns early and the preview starts from
     * a later call such as onPreviewUIReady. Once set, it stays true.
     */
    private boolean previewParamsReady = false;

    private int cameraId;
    //SENSOR
    private float[] accelerometerValues = new float[3];
    /**
     * Last reading of each sensor. Both arrays are always passed together to getRotationMatrix, so
     * each event combines a new value with the other sensor's latest one.
     */
    private float[] magneticValues = new float[3];
    /**
     * -1 means no reading yet. The JPEG callback adds the compass EXIF tags only when this is 0 or
     * more.
     */
    private int mAzimuth = -1;
    /**
     * 16 floats, the 4x4 form that SensorManager.getRotationMatrix accepts besides 3x3.
     */
    private float[] rotationMatrix = new float[16];
    private SensorManager sensorManager;
    //
    private boolean mediaServiceReady;
    private boolean captureIntent;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean autoExposureLockSupported;
    private boolean autoWhiteBalanceLockSupported;
    private boolean continuousPictureSupported;

    private SaveRequestQueue saveQueue;
    private String cropValue;
    private Uri outputUri;

    private boolean stoppingPreview;

    /**
     * One instance each, reused for every capture and focus request instead of allocating per
     * call.
     */
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final RawPictureCallback rawCallback = new RawPictureCallback();
    private final EmptyPictureCallback emptyCallback = new EmptyPictureCallback();
    private final AutoFocusListener autoFocusCallback = new AutoFocusListener();
    /**
     * Null below Jelly Bean. updateFocusMoveCallback casts it to FocusMoveCallback, and
     * applyAllParameters calls that method only when SdkVersion.isJellyBeanOrLater holds.
     */
    private final Object focusCallback = SdkVersion.isJellyBeanOrLater ? new ContinuousFocusCallback()
            : null;
    /**
     * -1 until the first known orientation event. takePicture passes it to
     * CameraUtil.getJpegRotation to set the picture rotation.
     */
    private int deviceOrientation = -1;
    private ClickSoundPlayer clickSoundPlayer;

    /**
     * Message codes sent to MainHandler, so the matching work runs on the main looper, in some
     * cases after a delay.
     */
    private static final int UPDATE_PREFERENCE_PREVIEW_SIZE = 1;
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 3;
    private static final int SWITCH_CAMERA = 6;
    private static final int SET_CONTINUOUS_FOCUS = 7;
    private static final int ONE_TIME_INIT = 8;
    private static final int CAMERA_OPEN_FAILED = 9;
    private static final int CAMERA_OPEN_ERROR = 10;
    private static final int SET_SKIN_TONE = 14;
    private static final int ENABLE_SCENE_DETECTION = 16;
    private static final int PREVIEW_IDLE = 18;
    private static final int PREVIEW_VISIBLE = 19;

    /**
     * Set when the capture starts. It is both the save date and the time stored in the
     * SaveRequestQueue entry, from which the file name is built.
     */
    public long captureStartTime;
    private long shutterCallbackTime;
    private long rawCallbackTime;
    public long autoFocusTime;
    public long shutterLag;
    private boolean flashSupported;

    private boolean cameraConnectFailed;
    private boolean cameraError;
    private int displayRotation;
    private int cameraOrientation;
    private int uiOrientation;
    private int jpegRotation;
    private boolean quickCapture;

    private BatteryMonitor batteryMonitor;

    private boolean asdEnabled;

    /**
     * Runs the selected filter over captured JPEGs. applyAllParameters starts it with the current
     * picture size, and its callback, set in initialize, saves the result.
     */
    private JpegProcessor filterProcessor;
    private long shutterStartTime;
    private long previewStartTime;
    private boolean previewRunning;
    /**
     * Effect applied to the next capture. applyFilterEffect swaps it asynchronously; null means
     * the JPEG is saved unfiltered.
     */
    private FilterEffect filter;
    private float filterStrength = 1.0F;
    /**
     * True after a JPEG has been submitted with the current filter. While it is true, replacing or
     * releasing the filter drops the reference without destroying the object, so the running job
     * can keep using it.
     */
    private boolean filterPending = false;
    private boolean pendingCapture;
    private boolean frontFacing;
    /**
     * Last JPEG received. showIndicator uses it to answer a capture intent; takePicture and
     * onPause clear it.
     */
    private byte[] jpegData;

    /**
     * Records each saved item's URI on the activity; a null URI leaves the previous one unchanged.
     */
    private MediaSaveService.OnSaveListener mediaSaveListener = new MediaSaveService.OnSaveListener() {
        @Override
        public void onSaved(Uri uri) {
            if (uri != null) {
                activity.setLastUri(uri);
            }
        }
    };

    /**
     * Storage location passed with each save. It is read in onResume and updated when its
     * preference changes.
     */
    private String storageType;

    /**
     * All real setup happens in initialize; the constructor assigns no field.
     */
    public PhotoModule() {
        TimerMode mode = TimerMode.OFF;
    }

    /**
     * Used by startSession when the media service was already attached. It registers this module
     * as queue listener and starts an empty name queue, since onPause sets saveQueue to null.
     */
    private void bindSaveQueue() {
        if (settings != null && activity != null) {
            MediaSaveService mediaSaveService = activity.getMediaSaveService();
            if (mediaSaveService != null) {
                mediaSaveService.setQueueListener(this);
            }
            saveQueue = new SaveRequestQueue();
        }
    }

    /**
     * Cancels any pending CLEAR_SCREEN_DELAY first, so an older delayed clear cannot turn the flag
     * off right after it is set.
     */
    private void keepScreenOn() {
        if (handler != null && activity != null) {
            handler.removeMessages(CLEAR_SCREEN_DELAY);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Combines the latest accelerometer and magnetic readings into a compass azimuth that the JPEG
     * callback writes into EXIF.
     */
    private SensorEventListener sensorListenerInstance = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            float[] values = null;
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    values = accelerometerValues;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    values = magneticValues;
                    break;
                default:
                    return;
            }
            // Copies the three axes into the array for this sensor type, so the arrays keep their
            // last values between events.
            for (int i = 0; i < 3; i++) {
                values[i] = sensorEvent.values[i];
            }
            float[] values_ = new float[3];
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
            SensorManager.getOrientation(rotationMatrix, values_);
            // Compass azimuth in degrees, 0..359.
            mAzimuth = (int) (values_[0] * 180.0f / Math.PI) % 360;
            if (mAzimuth < 0)
                mAzimuth += 360;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Builds the preference screen from XML for the current camera, then caches the picture sizes
     * this camera may use. The sizes are capped by the smaller side of the largest size
     * OffScreenRender reports, with a resource minimum as fallback. It runs on the main looper
     * (from ONE_TIME_INIT or switchCamera), so the retry below blocks that thread for 200 ms.
     */
    private void initPreferences() {
        CameraSettings2 initializer = new CameraSettings2(activity, initialParameters, cameraId, CameraHolder.getInstance().getCameraInfo());
        preferenceGroup = initializer.createPreferenceScreen(R.xml.camera_preference2);
        if(initialParameters == null){
            return;
        }

        // Set the default value for picture size.
        String name =  (cameraId == 0) ? "pref_pic_size_supported_back" : "pref_pic_size_supported_front";
        Pair<Integer, Integer> pair = null;
        String pictureSizeSupported = settings.getString(name, null);
        int maxSize = activity.getResources().getInteger(R.integer.minimum_picture_size);
        // If getMaxSize throws IllegalStateException, it is retried once after 200 ms. If that
        // also fails, maxSize keeps the minimum_picture_size resource value.
        try {
            pair = OffScreenRender.getMaxSize();
            maxSize = Math.min(pair.first, pair.second);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Retry once after a short delay.
            try {
                Thread.sleep(200);
                pair = OffScreenRender.getMaxSize();
                maxSize = Math.min(pair.first, pair.second);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // With no cached list, the list is built. Otherwise only the first cached entry is
        // checked. Example: cached "4608x3456,..." with maxSize 4096 gives 4608 > 4096, so the
        // list is rebuilt under the new cap.
        if (pictureSizeSupported == null) {
            storePictureSizes(initialParameters.getSupportedPictureSizes(), maxSize, name);
        } else {
            StringTokenizer tokens = new StringTokenizer(pictureSizeSupported, ",");
            if (tokens.hasMoreElements()) {
                String next = tokens.nextToken();
                int index = next.indexOf("x");
                final String width = next.substring(0, index);
                final String height = next.substring(index+1, next.length());
                if (Integer.parseInt(width) > maxSize || Integer.parseInt(height) > maxSize) {  // fix invalid picture size
                    storePictureSizes(initialParameters.getSupportedPictureSizes(), maxSize, name);
                }
            }
        }
    }

    @Override
    public void setPreviewRect(Rect rect) {
        if (cameraControls != null) {
            cameraControls.setPreviewRect(rect);
        }
    }

    /**
     * Gives the controls the on-screen preview size, needed to map touch coordinates into focus
     * and metering areas, then rebuilds the preferences.
     */
    private void applyPreviewSize() {
        View preview = previewUi.getPreviewRoot();
        int width = preview.getWidth();
        int height = preview.getHeight();
        cameraControls.setPreviewSize(width, height);
        refreshParameters();
    }

    /**
     * Marks the preview as idle, which turns interaction on, and queues the idle and visible
     * notifications 600 ms and 100 ms later.
     */
    private void scheduleDelayedUpdates() {
        setState(IDLE);
        handler.sendEmptyMessageDelayed(PREVIEW_IDLE, 600);
        handler.sendEmptyMessageDelayed(PREVIEW_VISIBLE, 100);
    }

    /**
     * Order matters: exposure is reset before opening, because opening starts the preview and
     * applies preferences. The media service is attached on first use or re-bound afterwards, then
     * screen-on and sensors are set and the preview UI resumes.
     */
    private void startSession() {
        // After a failure reported through CAMERA_OPEN_FAILED or CAMERA_OPEN_ERROR, no later
        // resume tries to open the camera again.
        if(cameraConnectFailed || cameraError) return;
        zoomIndex = 0;
        resetExposure();

        if (!openCameraDevice()) {
            return ;
        }

        if (!mediaServiceReady) {
            handler.sendEmptyMessage(FIRST_TIME_INIT);
        } else {
            bindSaveQueue();
        }

        keepScreenOn();// keep screen on.
        //regist sensor
        Sensor psensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL. A device without one of the sensors leaves
        // that array at zeros, and onStop unregisters both listeners.
        if (psensor != null)
            sensorManager.registerListener(sensorListenerInstance, psensor, 3);
        Sensor msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (msensor != null)
            sensorManager.registerListener(sensorListenerInstance, msensor, 3);
        previewUi.onResume();

    }

    /**
     * Rebuilds the preference group from initialParameters, binds it with the current parameters
     * to the UI, updates scene detection, and publishes the group to the activity.
     */
    private void refreshParameters() {
        initPreferences();
        previewUi.bindParameters(preferenceGroup, cameraParameters, this);

        maybeUpdateAsd();
        activity.setPreferenceGroup(preferenceGroup);
    }
    
    /**
     * Order: open, read parameters and capabilities, create controls once (they need
     * initialParameters), start the preview, and schedule ONE_TIME_INIT. It then marks parameters
     * ready, records the start time that bounds the rotation polling, and registers the battery
     * monitor used by front-flash auto mode. Returns false without an activity or handler, or when
     * the open fails.
     */
    private boolean openCameraDevice() {
        Log.v(TAG, "Open camera device.");
        if (activity != null && handler != null) {
            cameraDevice = CameraUtil.openCamera(activity, cameraId, handler, activity.getStorageListener());
            if (cameraDevice == null) {
                Log.e(TAG, "Failed to open camera:" + cameraId);
                return false;
            }
            cameraParameters = cameraDevice.getParameters();
            readCameraCapabilities();

            if (cameraControls == null) {
                createControls();
            }

            startPreview();

            handler.sendEmptyMessageDelayed(ONE_TIME_INIT, 500);
            previewParamsReady = true;
            previewStartTime = SystemClock.uptimeMillis();

            checkDisplayRotation();
            batteryMonitor = BatteryMonitor.getInstance();
            batteryMonitor.register(activity);
            return true;
        }
        return false;
    }

    /**
     * Every session starts at exposure 0. The preference is written only when it holds another
     * value.
     */
    private void resetExposure() {
        if (settings != null && !"0".equals(settings.getString("pref_camera_exposure_key", "0"))) {
            settings.putString("pref_camera_exposure_key", "0");
        }
    }

    /**
     * Stores the supported sizes as a comma-separated WIDTHxHEIGHT list. A size is kept only if
     * both sides are at most maxSize and its area is under 16,000,000 pixels. Example: 4608x3456
     * = 15,925,248 is kept when the limit is at least 4608, and 5184x3888 = 20,155,392 is dropped.
     * With a null list nothing is stored, so the list is computed again next time.
     */
    private void storePictureSizes(List<Camera.Size> supported, int maxSize, String key) {
        if (supported != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < supported.size(); ++i) {
                Camera.Size size = supported.get(i);
                // Width and height multiply in int; the largest values this check has to handle,
                // such as 5184 * 3888, fit well within int range.
                if (size.width > maxSize || size.height > maxSize || size.height * size.width >= 16000000) {
                    continue;  // skip too big picture size
                }
                sb.append(size.width).append('x').append(size.height);
                // Whether a comma follows depends on the position in the full list, so a skipped
                // last size leaves a trailing comma. The StringTokenizer in initPreferences skips
                // the resulting empty token.
                if (i != supported.size() - 1) {
                    sb.append(',');
                }
            }
            settings.putString(key, sb.toString());
        }
    }

    /**
     * Interaction is off while the preview is stopped, a snapshot runs or the size is updating,
     * and on for IDLE and FOCUSING.
     */
    private void setState(int state) {
        this.state = state;
        if (state == PREVIEW_STOPPED || state == SNAPSHOT_IN_PROGRESS || state == STATE_UPDATE_PREVIEW_SIZE) {
            setPreviewVisible(false);
        } else {
            setPreviewVisible(true);
        }
    }

    @TargetApi(16)
    private final class ContinuousFocusCallback implements FocusMoveCallback {
        @Override
        public void onAutoFocusMove(boolean start, CameraProxy camera) {
            cameraControls.onFocusMove(start);
        }
    }

    /**
     * Completion of the focus started by onShutterPressed. It is ignored while paused. Otherwise
     * it records the time since the shutter press, returns to IDLE, and reports the result
     * together with whether the shutter is still held. If the focus-sound preference is on, it
     * plays the focus sound.
     */
    private final class AutoFocusListener implements AutoFocusCallback {
        @Override
        public void onAutoFocusComplete(boolean focused, CameraProxy camera) {
            if (paused) {
                return;
            }

            autoFocusTime = System.currentTimeMillis() - shutterStartTime;
            Log.d(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
            setState(IDLE);
            cameraControls.onFocusResult(focused, activity.isShutterPressed());
            boolean foucsVoice = settings != null ? settings.getBoolean("pref_camera_focusvoice_key", false) : false;
            if(foucsVoice && clickSoundPlayer != null) {
                // Sound id 0: focus sound.
                clickSoundPlayer.play(0);
            }
        }
    }

    /**
     * Keeps the location read in takePicture, so the GPS data saved with the picture is the one
     * written into the capture parameters.
     */
    private final class JpegPictureCallback implements PictureCallback {
        Location location;

        public JpegPictureCallback(Location loc) {
            this.location = loc;
        }

        @Override
        public void onPictureTaken(final byte[] jpegData, final CameraProxy camera) {
            // A JPEG arriving after pause or with no data is dropped; no save entry is taken from
            // the queue in that case.
            if (paused || jpegData == null) {
                return;
            }

            // For a capture intent the preview stays stopped, so the taken frame remains visible
            // for review; a normal capture restarts the preview at once below.
            if (captureIntent) {
                stopPreview();
            }
            checkDisplayRotation();
            cameraControls.onPictureDone();
            // Since the JPEGs are processed later (asynchronous), restart preview
            // now, so the user can continue the interaction with camera.
            if (!captureIntent) {
                restartPreview();
            }

            // EXIF is parsed once. Its rotation decides the saved width and height and is passed
            // to every save and display call.
            ExifData exifData = ExifUtil.parse(jpegData);
            int orientation = ExifUtil.getRotation(exifData);
            if (!captureIntent) {
                // Calculate the width and the height of the jpeg.
                Camera.Size s = cameraParameters.getPictureSize();
                int width, height;
                // The sides are swapped when the total rotation is a quarter turn. Example:
                // picture size 4000x3000, jpegRotation 90, EXIF orientation 0 gives 90 % 180 = 90,
                // so width is 3000 and height is 4000.
                if ((jpegRotation + orientation) % 180 == 0) {
                    width = s.width;
                    height = s.height;
                } else {
                    width = s.height;
                    height = s.width;
                }
                // Entries come out in the order takePicture added them, one per requested picture,
                // so each JPEG gets its own name and time. With an empty queue nothing is saved
                // and only an error is logged.
                SaveRequestQueue.SaveRequest request = saveQueue.take();
                String title = request == null ? null : request.name;
                long date = request == null ? -1 : request.dateTaken;

                if (title == null) {
                    Log.e(TAG, "Unbalanced name/data pair");
                } else {
                    if (date == -1) {
                        date = captureStartTime;
                    }
                    // Tags the image direction only once the compass has produced a reading; "M"
                    // marks the direction as magnetic, matching the magnetometer-based azimuth.
                    if (mAzimuth >= 0) {
                        ExifTag compassRef = exifData.buildTag(ExifData.GPS_IMG_DIRECTION_REF, "M");
                        ExifTag compassDir = exifData.buildTag(ExifData.GPS_IMG_DIRECTION, new ExifRational(mAzimuth, 1));
                        exifData.addTag(compassRef);
                        exifData.addTag(compassDir);
                    }
                    // Without a filter the JPEG is saved at once and shown. With a filter a
                    // progress dialog opens and the job goes to filterProcessor, whose callback in
                    // initialize saves the result and dismisses the dialog.
                    if (filter == null) {
                        activity.getMediaSaveService().addImageWithSize(jpegData, storageType, title, date, location, width, height,
                                orientation, exifData, mediaSaveListener, contentResolver);
                        PhotoModule.this.jpegData = jpegData;
                        if (captureIntent) {
                            previewUi.startSaveTask(jpegData, orientation, frontFacing);
                        } else {
                            previewUi.saveCapturedImage(jpegData, orientation, frontFacing);
                        }
                    } else {
                        previewUi.showProgressDialog();
                        JpegProcessor.JpegRequest filterRequest = new JpegProcessor.JpegRequest(filter, jpegData, title, date, location, width, height, orientation, exifData);
                        filterProcessor.submit(filterRequest);
                        // Marks that an asynchronous filter task is using the filter.
                        filterPending = true;
                    }
                }
                activity.checkStorage();
            } else {
                PhotoModule.this.jpegData = jpegData;
                // With the quickCapture extra, the result goes straight back to the caller through
                // showIndicator; otherwise the review UI starts.
                if(!quickCapture) {
                    previewUi.startSaveTask(jpegData, orientation, frontFacing);
                } else {
                    showIndicator();
                }

            }
        }
    }

    /**
     * Used only to log the time from the shutter callback to the raw callback; the raw bytes are
     * not read.
     */
    private final class RawPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, CameraProxy camera) {
            rawCallbackTime = System.currentTimeMillis();
            Log.v(TAG, "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    /**
     * Passed to takePicture in the slot just before the JPEG callback and ignores its data.
     */
    private final class EmptyPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, CameraProxy cameraProxy) {

        }
    }

    /**
     * Measures shutter lag from captureStartTime. The camera callback may run off the UI thread,
     * so the animation is posted with runOnUiThread.
     */
    private final class ShutterLagCallback implements ShutterCallback {
        private boolean animate;

        public ShutterLagCallback(boolean animate) {
            this.animate = animate;
        }

        @Override
        public void onShutterCallback(CameraProxy camera) {
            shutterCallbackTime = System.currentTimeMillis();
            shutterLag = shutterCallbackTime - captureStartTime;
            Log.e(TAG, "[KPI Perf] PROFILE_SHUTTER_LAG mShutterLag = " + shutterLag + "ms");
            if (animate) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateAfterShutter();
                    }
                });
            }
        }
    }

    @TargetApi(16)
    private void updateFocusMoveCallback() {
        if (cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (cameraDevice != null) {
                cameraDevice.setAutoFocusMoveCallback(handler, (FocusMoveCallback) focusCallback);
            }
        } else {
            if (cameraDevice != null) {
                cameraDevice.setAutoFocusMoveCallback(null, null);
            }
        }
    }

    /**
     * Base preview settings: the fps range chosen by CameraUtil, the recording hint set to false
     * for still capture, and the vendor video-stabilization key turned off where the device
     * reports it supported.
     */
    private void applyFpsAndStabilization() {
        if(cameraParameters == null) return;
        int[] fpsRange = CameraUtil.getPreviewFpsRange(cameraParameters);
        if (fpsRange != null && fpsRange.length > 0) {
            cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        cameraParameters.set("recording-hint", "false");

        // Disable video stabilization where it is supported.
        String vstabSupported = cameraParameters.get("video-stabilization-supported");
        if ("true".equals(vstabSupported)) {
            cameraParameters.set("video-stabilization", "false");
        }
    }

    /**
     * Runs after the shutter callback, and only for normal captures. A camera with flash, or any
     * camera other than id 1, fades the flash overlay. A front camera without flash uses the
     * stored front type: 1 always calls startCapture; 0 calls it only when the battery level is 15
     * or lower (battery 12 does, battery 40 does not); the default 2 does nothing.
     */
    private void animateAfterShutter() {
        // Only animate when take single picture in capture.
        Log.d(TAG, "animateAfterShutter: ");
        if (!captureIntent) {
            boolean isFront = cameraId == 1;
            if (flashSupported || !isFront) {
                // Flash animation.
                previewUi.fadeFlashOverlay();
            } else {
                // Front flash type: 0 auto, 1 on, 2 off.
                int type = settings.getInt("pref_camera_front_type", 2);
                switch (type) {
                    case 0:
                        if (batteryMonitor != null && batteryMonitor.getBatteryLevel() <= 15) {
                            previewUi.startCapture();
                        }
                        break;
                    case 1:
                        previewUi.startCapture();
                        break;
                }
            }
        }
    }

    /**
     * Copies preferences into cameraParameters in this order: locks and areas, focus mode, picture
     * size, filter processor size, preview size, scene mode, JPEG quality, ISO, exposure, then
     * flash, white balance and focus under the auto scene. The final write is left to the caller,
     * applyCameraParameters. It stops early when any dependency is missing or the device returns
     * null sizes or parameters.
     */
    private boolean applyAllParameters() {

        if (cameraParameters == null || cameraControls == null || settings == null
                || cameraDevice == null || handler == null || activity == null) return false;
        applyAutoExposureLock();
        applyAutoWhiteBalanceLock();
        applyFocusAreas();
        applyMeteringAreas();

        cameraControls.setOverrideFocusMode(null);
        if (cameraControls != null && cameraParameters != null) {
            String mode = cameraControls.getFocusMode();
            if (mode != null) {
                cameraParameters.setFocusMode(mode);
            }
        }

        // Set picture size.
        String pictureSize = settings.getString("pref_picture_size", null);
        // With no stored size, CameraSettings2 picks the default; a stored size is applied only if
        // the supported list is available.
        if (pictureSize == null) {
            CameraSettings2.setDefaultPictureSize(activity, cameraParameters);
        } else {
            List<Camera.Size> supported = cameraParameters.getSupportedPictureSizes();
            if (supported != null) {
                CameraSettings2.setPictureSizeIfSupported(activity, pictureSize, supported, cameraParameters);
            }
        }

        Camera.Size size = cameraParameters.getPictureSize();
        if (size == null) {
            return false;
        }
        // The filter processor is started at the picture size, so filtered output has the same
        // dimensions as the camera JPEG.
        filterProcessor.start(size.width, size.height);

        // Set a preview size that is closest to the viewfinder height and has
        // the right aspect ratio.
        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
        Camera.Size optimalSize = null;
        if (sizes != null && sizes.size() > 0) {
            // The preview size is chosen to match the picture's aspect ratio; for example a
            // 4000x3000 picture asks for ratio 1.333.
            optimalSize = CameraUtil.getOptimalPreviewSize(activity, sizes,
                    (double) size.width / size.height);
        }
        Camera.Size original = cameraParameters.getPreviewSize();
        // && binds tighter than ||: the block runs when the current size differs from the optimal
        // one, or when there is no current size but an optimal one exists. If a current size
        // exists and no optimal one was found, equals(null) is false, so the block still runs and
        // reapplies the current size.
        if (original != null && !original.equals(optimalSize) || (original == null && optimalSize != null)) {
            if (optimalSize == null) {
                optimalSize = original;
            }
            cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);

            // Zoom related settings will be changed for different preview
            // sizes, so set and read the parameters to get lastest values
            if (handler.getLooper() == Looper.myLooper()) {
                // On UI thread only, not when camera starts up
                restartPreview();
            } else {
                cameraDevice.setParameters(cameraParameters);
            }
            cameraParameters = cameraDevice.getParameters();
            previewDirty = true;
            Log.v(TAG, "Preview size is " + optimalSize.width + "x" + optimalSize.height);
        }
        if (cameraParameters == null) {
            return false;
        }
        Camera.Size prevSize = cameraParameters.getPreviewSize();
        if (previewUi != null && prevSize != null) {
            previewUi.setPreviewSize(prevSize.width, prevSize.height);
        }
        // HDR setting overrides the scene mode preference.
        if (settings.getBoolean("pref_camera_hdr_key", false)) {
            sceneMode = "hdr";
        } else {
            sceneMode = settings.getString("pref_camera_scenemode_key", activity.getString(R.string.pref_camera_scenemode_default));
        }

        // The scene is written only if supported and different. An unsupported choice leaves the
        // device's current scene in place, or auto if the device reports none, and that value
        // decides the auto-only block below.
        if (CameraUtil.containsString(sceneMode, cameraParameters.getSupportedSceneModes())) {
            if (!cameraParameters.getSceneMode().equals(sceneMode)) {
                cameraParameters.setSceneMode(sceneMode);
                cameraDevice.setParameters(cameraParameters);
                // Setting scene mode will change the settings of flash mode,
                // white balance, and focus mode. Here we read back the
                // parameters, so we can know those settings.
                cameraParameters = cameraDevice.getParameters();
            }
        } else {
            sceneMode = cameraParameters.getSceneMode();
            if (sceneMode == null) {
                sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
            }
        }
        if (cameraParameters == null) {
            return false;
        }
        // Set JPEG quality.
        int jpegQuality;
        // The high-quality profile value for this camera is used, with 90 as fallback if
        // CameraProfile throws.
        try {
            jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId,
                    CameraProfile.QUALITY_HIGH);
        } catch (RuntimeException e) {
            Log.e(TAG, "CameraProfile getJpegEncodingQuality failed");
            jpegQuality = 90;
        }
        cameraParameters.setJpegQuality(jpegQuality);

        String iso = settings.getString("pref_camera_iso_key",
                activity.getString(R.string.pref_camera_iso_default));
        // ISO uses the vendor keys "iso" and "iso-values"; a value missing from the comma list is
        // not written.
        if (CameraUtil.containsString(iso,
                CameraUtil.splitCommaSeparated(cameraParameters.get("iso-values")))) {
            cameraParameters.set("iso", iso);
        }

        int exposure;
        try {
            // A stored value that does not parse counts as 0. It is applied only inside the device
            // range; for example, with -12..12, "3" is applied, while "20" is logged and the
            // previous compensation stays.
            exposure = Integer.parseInt(settings
                    .getString("pref_camera_exposure_key", "0"));
        } catch (Exception e) {
            Log.e(TAG, "Invalid exposure");
            exposure = 0;
        }
        int maxExposure = cameraParameters.getMaxExposureCompensation();
        int minExposure = cameraParameters.getMinExposureCompensation();
        if (exposure >= minExposure && exposure <= maxExposure) {
            cameraParameters.setExposureCompensation(exposure);
        } else {
            Log.w(TAG, "invalid exposure range: " + exposure);
        }
        // Flash, white balance and focus come from preferences only in auto scene. Any other scene
        // forces flash off and keeps the scene's own white balance and focus.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
            // Flash, white balance and focus mode are only set if the scene mode is auto.
            String flashMode = settings.getString(
                    "pref_camera_flashmode_key",
                    activity.getString(R.string.pref_camera_flashmode_default));
            List<String> supportedFlash = cameraParameters.getSupportedFlashModes();
            if (CameraUtil.containsString(flashMode, supportedFlash)) {
                cameraParameters.setFlashMode(flashMode);
            } else {
                flashMode = cameraParameters.getFlashMode();
                if (flashMode == null) {
                    flashMode = activity.getString(R.string.pref_camera_flashmode_no_flash);
                }
            }

            String whiteBalance = settings.getString(
                    "pref_camera_whitebalance_key",
                    activity.getString(R.string.pref_camera_whitebalance_default));
            List<String> supportedWhiteBalance = cameraParameters.getSupportedWhiteBalance();
            if (CameraUtil.containsString(whiteBalance, supportedWhiteBalance)) {
                cameraParameters.setWhiteBalance(whiteBalance);
            } else {
                whiteBalance = cameraParameters.getWhiteBalance();
            }
            cameraControls.setOverrideFocusMode(null);
            String mode = cameraControls.getFocusMode();
            if (mode != null) {
                cameraParameters.setFocusMode(mode);
            }
        } else {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // The focus-move callback exists only from Jelly Bean on, and only matters if the camera
        // supports continuous-picture focus.
        if (continuousPictureSupported && SdkVersion.isJellyBeanOrLater) {
            updateFocusMoveCallback();
        }

        return false;
    }

    private void applyFocusAreas() {
        if (focusAreaSupported) {
            cameraParameters.setFocusAreas(cameraControls.getFocusAreas());
        }
    }

    private void applyMeteringAreas() {
        if (meteringAreaSupported) {
            cameraParameters.setMeteringAreas(cameraControls.getMeteringAreas());
        }
    }

    @TargetApi(16)
    private void applyAutoExposureLock() {
        if (autoExposureLockSupported) {
                cameraParameters.setAutoExposureLock(cameraControls.isExposureLocked());
        }
    }

    @TargetApi(16)
    private void applyAutoWhiteBalanceLock() {
        if (autoWhiteBalanceLockSupported) {
            cameraParameters.setAutoWhiteBalanceLock(cameraControls.isExposureLocked());
        }
    }

    /**
     * Apply the predefined parameters.
     *
     * @param flags The flags indicating which group of the parameters to
     *            apply: 1 preview, 2 zoom, 4 preferences.
     */
    private void applyCameraParameters(int flags) {
        if(cameraDevice == null) return ;
        synchronized (cameraDevice) {
            // Depending on the flags, apply some of the parameters.
            if ((flags & 1) != 0) {
                Log.d(TAG, "setCameraParameters Initialize");
                // Initialize.
                applyFpsAndStabilization();
            }
            if ((flags & 2) != 0) {
                Log.d(TAG, "setCameraParameters Zoom");
                // Set zoom.
                applyZoom();
            }
            if ((flags & 4) != 0) {
                Log.d(TAG, "setCameraParameters PREFERENCE");
                applyAllParameters();
            }
            // Set change param
            if (cameraDevice != null && cameraParameters != null) {
                cameraDevice.setParameters(cameraParameters);
            }
        }
    }

    /**
     * Sets the preview visibility.
     */
    public void setPreviewVisible(boolean visible) {
        previewUi.setInteractionEnabled(visible);
    }
    
    /**
     * Derives the rotation from the current screen rotation and camera id, and gives the same
     * value to the face overlay, the controls and the device. Nothing happens before the preview
     * UI exists.
     */
    private void updateDisplayOrientation() {
        if (previewUi == null) {
            return;
        }
        displayRotation = CameraUtil.getScreenRotationDegrees(activity);
        cameraOrientation = uiOrientation = CameraUtil.getDisplayOrientation(displayRotation, cameraId);
        previewUi.setFaceOrientation(uiOrientation);
        if (cameraControls != null) {
            cameraControls.setDisplayOrientation(uiOrientation);
        }
        if (cameraDevice != null) {
            cameraDevice.setDisplayOrientation(cameraOrientation);
        }
    }

    /**
     * Reads the extras of a capture intent: "output" is where showIndicator writes the JPEG, and
     * "crop" makes it send the image to a crop activity instead.
     */
    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            outputUri = bundle.getParcelable("output");
            cropValue = bundle.getString("crop");
        }
    }

    /**
     * Copies the device's current zoom into the working parameters, so the final setParameters in
     * applyCameraParameters keeps the zoom instead of resetting it.
     */
    private void applyZoom() {
        if (cameraParameters != null) {
            if (cameraParameters.isZoomSupported()) {
                Camera.Parameters params = cameraDevice.getParameters();
                if (params != null) {
                    zoomIndex = params.getZoom();
                    cameraParameters.setZoom(zoomIndex);
                }
            }
        }
    }

    /**
     * Resets the focus and starts the preview again.
     */
    private void restartPreview() {
        if(cameraControls != null){
            cameraControls.resetFocus();
        }
        startPreview();
    }

    /**
     * Starts or refreshes the preview. It needs the module not paused, a camera, controls, a
     * preview UI, a ready SurfaceTexture and previewParamsReady. It then refreshes orientation,
     * unlocks focus and applies all parameter groups before attaching the texture. The device
     * preview is started only from PREVIEW_STOPPED; a running preview just gets the new
     * parameters.
     */
    private void startPreview() {
        if (paused || cameraDevice == null || cameraControls == null || previewUi == null) {
            return;
        }

        SurfaceTexture surface = previewUi.getPreviewTexture();
        if (surface == null) {
            Log.w(TAG, "startPreview: surfaceTexture is not ready.");
            return ;
        }
        
        if (!previewParamsReady) {
            Log.w(TAG, "startPreview: parameters for preview is not ready.");
            return ;
        }

        cameraDevice.setPreviewCallback(previewCallback);
        // Check the preview state.
        if (previewDirty && state != PREVIEW_STOPPED) {
            stopPreview();
            previewDirty = false;
        }
        updateDisplayOrientation();
        // This is to avoid the preview no update issue when after
        // take a picture.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(this.cameraControls.getFocusMode())) {
            cameraDevice.cancelAutoFocus();
        }
        
        cameraControls.setFocusLocked(false);
        // Set all the parameters.
        applyCameraParameters(-1);

        if(cameraDevice != null){
            cameraDevice.setPreviewTexture(surface);
        }

        // After starting, the parameters are read back and written again, because the driver can
        // change them on start. previewDirty is then set, so the next startPreview on a running
        // preview stops it first.
        if (state == PREVIEW_STOPPED) {
            previewRunning = false;
            if(cameraDevice != null){
                cameraDevice.startPreview();
                previewRunning = true;
                cameraControls.onPreviewStarted();
                startFaceDetection();
                scheduleDelayedUpdates();
                // when restart preview, camera parameters also change, update parameters.
                cameraParameters = cameraDevice.getParameters();
                if(cameraParameters != null && cameraDevice != null){
                    cameraDevice.setParameters(cameraParameters);
                }
                previewDirty = true;
            }
        }
    }

    /**
     * Where the camera detects faces, the preview UI draws a box around each.
     */
    private void startFaceDetection() {
        if (initialParameters != null && initialParameters.getMaxNumDetectedFaces() > 0) {
            cameraDevice.setFaceDetectionListeners(handler, previewUi);
            cameraDevice.startFaceDetection();
        }
    }

    @Override
    public boolean takePicture() {
        if (cameraDevice == null || cameraParameters == null || settings == null
                || handler == null || saveQueue == null) {
            return false;
        }
        if (state == SNAPSHOT_IN_PROGRESS || state == STATE_UPDATE_PREVIEW_SIZE || state == PREVIEW_STOPPED
                || activity.getMediaSaveService() == null
                || activity.getMediaSaveService().isQueueFull()) {
            return false;
        }
        // Set rotation and gps data.
        captureStartTime = System.currentTimeMillis();
        Location location = null;
        jpegData = null;
        jpegRotation = CameraUtil.getJpegRotation(cameraId, deviceOrientation);
        cameraParameters.setRotation(jpegRotation);
        // Location only Jpeg file, GPS data.
        String format = cameraParameters.get("picture-format");
        if (format != null && "jpeg".equalsIgnoreCase(format)) {
            location = activity.getLocationRecorder().getLocation();
        }
        CameraUtil.setGpsLocation(cameraParameters, location);

        if(cameraControls != null){
            cameraControls.setFocusLocked(false);
        }
        applyAutoExposureLock();
        applyAutoWhiteBalanceLock();

        cameraDevice.setParameters(cameraParameters);
        cameraParameters = cameraDevice.getParameters();

        // Above API 16 the system shutter sound is turned off. The app sound plays only when the
        // pic-sound preference (default true) is on and a sound player exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            boolean soundSwitch = settings.getBoolean("pref_camera_pic_sound_key", true);
            Log.d(TAG, "capture: ===" + (soundSwitch ? "is" : "not"));
            // The system shutter sound is replaced by the app's own sound.
            cameraDevice.setShutterSoundEnabled(false);
            if (soundSwitch && clickSoundPlayer != null) {
                // Sound id 3: shutter click.
                clickSoundPlayer.play(3);

            }
        }

        // No picture is requested while focusing. The queue entry is added only together with a
        // request, which keeps one name per JPEG callback.
        if (state != FOCUSING) {
            if (cameraDevice != null) {
                cameraDevice.takePicture(handler, new ShutterLagCallback(true), rawCallback,
                        emptyCallback,
                        new JpegPictureCallback(location));
                saveQueue.add(captureStartTime);
            }
        }
        captureInProgress = false;

        setState(SNAPSHOT_IN_PROGRESS);

        return false;
    }

    /**
     * Capture is allowed when idle or stopped, or when the controls report focus ready and no
     * preview-size update is running. SET_SKIN_TONE uses this as its guard.
     */
    public boolean canCapture() {
        if (state == IDLE || state == PREVIEW_STOPPED) {
            return true;
        }

        if (cameraControls != null && cameraControls.isFocusReady() && state != STATE_UPDATE_PREVIEW_SIZE) {
            return true;
        }

        return false;
    }

    @Override
    public void cancelAutoFocus() {
        if (cameraDevice != null) {
            cameraDevice.cancelAutoFocus();
            setState(IDLE);
            applyCameraParameters(4);
        }
    }

    @Override
    public boolean isSceneDetected() {
        return previewUi != null && previewUi.isFocusLocked();
    }

    @Override
    public void onPreviewStopped() {
        if(!stoppingPreview) return ;
        if(!captureInProgress) {
        }
    }

    @Override
    public void onPreviewIdle() {
        if (!previewRunning) return;
        if(captureInProgress) return;
        if(pendingCapture){
        }
    }

    @Override
    public void onPreviewIcon(ImageView view) {}

    @Override
    public void onModeIcon(ImageView view) {}

    @Override
    public void onLockChanged(boolean locked) {}

    @Override
    public void onVisibilityChanged(boolean visible) {}

    @Override
    public void onReferenceLineChanged() {
        previewUi.refreshReferenceLine();
    }

    @Override
    public void onAutoFocusReset() {
        if(cameraControls != null){
            cameraControls.cancelFocus();
            cameraControls.resetFocusIndicator();
        }
    }

    @Override
    public void onPreviewStart() {}

    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // roundOrientation receives the previous value, so the stored orientation is derived from
        // both the new reading and the last one.
        deviceOrientation = CameraUtil.roundOrientation(orientation, deviceOrientation);
    }

    public void setTimerMode(TimerMode mode) {
    }

    @Override
    public void onShutterClick() {
        if(paused) return;
        if (state == SNAPSHOT_IN_PROGRESS || state == STATE_UPDATE_PREVIEW_SIZE
                || state == PREVIEW_STOPPED || previewUi == null
                || settings == null) {
            return;
        }

        Log.e(TAG, "onShutterButtonClick");
        if (previewUi.isCountingDown()) {
            previewUi.cancelCountDown();
        }

        boolean soundOn = settings.getBoolean("pref_camera_timer_sound_key", false);
        String durationStr = settings.getString("pref_camera_timer_key",
                activity.getString(R.string.pref_camera_timer_default));
        int duration = Integer.parseInt(durationStr);
        if (duration > 0)  {
            previewUi.showCountDown(duration, soundOn);
        } else{
            cameraControls.cancelFocus();
        }
    }

    @Override
    public void onShutterPressed() {
        shutterStartTime = System.currentTimeMillis();
        cameraDevice.autoFocus(handler, autoFocusCallback);
        setState(FOCUSING);
    }

    @Override
    public void onCountdownEnd() {
        if (paused || previewUi == null) return;
        previewUi.resetReview();
        restartPreview();
    }

    public void setPendingCapture(boolean PendingCapture) {
        pendingCapture = PendingCapture;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) && settings.getBoolean("pref_hard_key_shutter", false)) {
            onShutterClick();
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return previewUi.isActionDown(ev);
    }

    @Override
    public void onMediaSaveFinished(String title, String path, String type) {
        if (!paused && cameraDevice != null && cameraParameters == null) {
        }
    }

    @Override
    public void onMediaServiceConnected(MediaSaveService mediaSaveService) {
        if (mediaServiceReady) {
            mediaSaveService.setQueueListener(this);
        }
    }

    @Override
    public void onPreviewUIReady() {
        Log.d(TAG, "onPreviewUIReady");
        startPreview();
    }

    @Override
    public void onPreviewUIDestroyed() {
        Log.d("KX_PhotoModule", "onPreviewUIDestroyed");
        if (cameraDevice == null){
            return ;
        }
        stopPreview();
        cameraDevice.setPreviewTexture(null);
    }

    @Override
    public void onSingleTapUp(View view, int x, int y) {
        if (paused || cameraDevice == null) {
            return;
        }
        activity.onPreviewTouched();
        if (mediaServiceReady) {
            if (state != SNAPSHOT_IN_PROGRESS && state != STATE_UPDATE_PREVIEW_SIZE && state != PREVIEW_STOPPED) {
                if (!focusAreaSupported && !meteringAreaSupported) {
                    return;
                }
                cameraControls.focusAt(x, y);
            }
        }
    }

    @Override
    public int onZoomChanged(int index) {
        if (paused) {
            return index;
        }
        zoomIndex = index;
        if (cameraParameters != null && cameraDevice != null) {
            cameraParameters.setZoom(index);
            cameraDevice.setParameters(cameraParameters);
            // Read back the zoom the device actually applied.
            Camera.Parameters params = cameraDevice.getParameters();
            if (params != null) {
                index = params.getZoom();
            }
        }
        return index;
    }

    @Override
    public void onCaptureCancelled() {
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    /**
     * Binds the module to an activity.
     */
    @Override
    public void initialize(CameraActivity activity, View frameLayout) {
        handler = new MainHandler(this);
        this.activity = activity;
        this.rootView = frameLayout;
        settings = CameraPreferences.getInstance(activity);
        int id = CameraSettings2.getCameraId(settings);
        cameraId = id;
        settings.switchSpecificPrefs(this.activity, id);
        previewUi = new PhotoModule2(this.activity, this, this.rootView, settings);
        captureIntent = isBusy();
        contentResolver = this.activity.getContentResolver();
        setupPreviewUi();
        quickCapture = this.activity.getIntent().getBooleanExtra("android.intent.extra.quickCapture", false);
        sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);

        filterProcessor = new JpegProcessor(this.activity.getAssets(), new JpegProcessor.JpegCallback() {
            @Override
            public void onJpegReady(final byte[] jpegData, String title, long date, int width, int height, Location location, int orientation, Object exifData) {
                // A null result means the filter produced no image: the dialog is dismissed and
                // nothing is saved.
                if (jpegData == null) {
                    PhotoModule.this.previewUi.dismissDialog();
                    return;
                }
                PhotoModule.this.activity.getMediaSaveService().addImageWithSize(jpegData, storageType, title, date, location, width, height,
                        orientation, (ExifData) exifData, mediaSaveListener, contentResolver);
                previewUi.saveCapturedImage(jpegData, orientation, PhotoModule.this.frontFacing);
                PhotoModule.this.previewUi.dismissDialog();
            }
        });
    }

    @Override
    public void onPauseBeforeSuper() {
    }

    @Override
    public void onPause() {
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
        if(cameraDevice != null && state != PREVIEW_STOPPED){
            cameraDevice.cancelAutoFocus();
        }

        stopPreview();
        saveQueue = null;
        jpegData = null;
        handler.removeCallbacksAndMessages(null);
        closeCamera();
        previewUi.onPause();
        if (cameraControls != null) {
            cameraControls.clear();
        }

        final MediaSaveService saveService = activity.getMediaSaveService();
        if (saveService != null) {
            saveService.setQueueListener(null);
        }

        if(clickSoundPlayer != null) {
            clickSoundPlayer.release();
        }
    }

    /**
     * Clears the error, face and preview callbacks before the device is released through
     * CameraHolder, so none of them fire after the release. It then sets the state to stopped and
     * tells the controls the camera is closed.
     */
    private void closeCamera() {
        Log.v(TAG, "Close camera device.");
        if (cameraDevice != null) {
            cameraDevice.setErrorCallback(null);
            cameraDevice.setFaceDetectionListeners(null, null);
            cameraDevice.setPreviewCallback(null);
            CameraHolder.getInstance().release();
            cameraDevice = null;
            setState(PREVIEW_STOPPED);
            if(cameraControls != null) cameraControls.onCameraClosed();
        }
    }
    
    @Override
    public void onResume() {
        Log.v(TAG, "On resume.");
        if(settings == null) return ;
        settings.addListener(this);
        clickSoundPlayer = new ClickSoundPlayer(activity);
        startSession();
        storageType = settings.getString("pref_camera_storage_key", StorageSettings.DEFAULT);
    }

    /**
     * Rechecks the screen rotation every 100 ms for the first 5 seconds after the preview start.
     * Example: a call 1200 ms after start posts another check, while a call 5000 ms or more after
     * start (such as from the JPEG callback) checks only once.
     */
    private void checkDisplayRotation() {
        // Set the display orientation if display rotation has changed.
        // Sometimes this happens when the device is held upside
        // down and camera app is opened. Rotation animation will
        // take some time and the rotation value we have got may be
        // wrong. Framework does not have a callback for this now.
        if (CameraUtil.getScreenRotationDegrees(activity) != displayRotation) {
            Log.d(TAG, "getDisplayRotation");
            updateDisplayOrientation();
        }
        if (SystemClock.uptimeMillis() - previewStartTime < 5000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDisplayRotation();
                }
            }, 100);
        }
    }

    /**
     * Scene detection is enabled only when the "pref_camera_asd" preference is "on" and the
     * parameters report the matching mode.
     */
    private void updateAsdState() {
        asdEnabled = "on".equals(settings.getString("pref_camera_asd", "off"));
        boolean supportSilkyPixs = CameraUtil.hasAsdMode(cameraParameters);
        if (asdEnabled && supportSilkyPixs) {
            cameraDevice.enableSceneDetection();
        }
    }

    private void maybeUpdateAsd() {
        if (CameraUtil.isSceneAsdSupported(cameraParameters)) {
            updateAsdState();
        }
    }

    @Override
    public boolean isBusy() {
        String action = activity.getIntent().getAction();
        return "android.media.action.IMAGE_CAPTURE".equals(action)
                || "android.media.action.GALLERY_CAMERA2".equals(action);
    }

    private void setupPreviewUi() {
        previewUi.setupReviewControls();
        if(captureIntent){
            readIntentExtras();
        }
    }

    private void attachMediaService() {
        // Runs once per module. It registers the queue listener, creates the save queue and sets
        // mediaServiceReady, after which startSession uses bindSaveQueue instead.
        if (mediaServiceReady || paused) return;

        MediaSaveService mediaSaveService = activity.getMediaSaveService();
        if (mediaSaveService != null) {
            mediaSaveService.setQueueListener(this);
        }
        saveQueue = new SaveRequestQueue();
        mediaServiceReady = true;
        activity.checkStorage();
    }

    public void onSurfaceSizeChanged(int width, int height) {
        previewUi.positionBackRadio(width, height);
    }

    /**
     * Creates the controls only once, on the first open. A camera id beyond the camera info array
     * counts as back-facing; switchCamera later updates the facing and parameters on the same
     * controls.
     */
    private void createControls() {
        if (cameraControls != null) {
            cameraControls.clear();
        } else {
            Camera.CameraInfo[] infos = CameraHolder.getInstance().getCameraInfo();
            if(infos.length > cameraId){
                frontFacing = infos[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else{
                frontFacing = false;
            }
            String[] focusModes = activity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
            cameraControls = new CameraControls(settings, focusModes, initialParameters, this, frontFacing, activity.getMainLooper(), previewUi);
        }
    }

    @Override
    public void onStop() {
        paused = true;
        if(sensorManager == null || previewUi == null) return;
        Sensor psensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (psensor != null)
            sensorManager.unregisterListener(sensorListenerInstance, psensor);
        Sensor msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (msensor != null)
            sensorManager.unregisterListener(sensorListenerInstance, msensor);
        settings.removeListener(this);
    }

    @Override
    public void onStart() {
        paused = false;
    }


    /**
     * Returns the captured JPEG to the calling app in one of three ways. With a crop value, it
     * goes to a crop activity through the private file "crop-temp", shared by the app's file
     * provider with read access. With an output URI, it is
     * written there. Otherwise it is returned inline as a bitmap.
     */
    @Override
    public void showIndicator() {
        if(paused || jpegData == null || activity == null) return ;
        if(cropValue != null) {
            // Write the jpeg to a temporary file and hand it to the crop activity.
            Uri uri = null;
            OutputStream output = null;
            try {
                // Any old temp file is deleted first. Mode 0 is Context.MODE_PRIVATE, so the file
                // is private and reaches the crop activity only through the FileProvider URI with
                // read permission.
                File path = activity.getFileStreamPath("crop-temp");
                path.delete();
                output = activity.openFileOutput("crop-temp", 0);
                output.write(jpegData);
                output.close();
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", path);
            } catch (Exception e) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return ;
            } finally {
                CameraUtil.closeQuietly(output);
            }

            Bundle myExtras = new Bundle();
            if(cropValue.equals("circle")) {
                myExtras.putString("circleCrop", "true");
            }
            // The crop result goes to the caller's output URI if one was given; otherwise the crop
            // activity is asked to return the data.
            if(outputUri != null) {
                myExtras.putParcelable("output", outputUri);
            } else{
                myExtras.putBoolean("return-data", true);
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtras(myExtras);

            // If no crop activity exists, the error is only logged and the activity stays open.
            try {
                activity.startActivityForResult(intent, 1000);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        } else if(outputUri != null) {
            OutputStream output = null;
            try {
                output = contentResolver.openOutputStream(outputUri);
                output.write(jpegData);
                output.close();
                Log.d(TAG, "onActivityResult: ====onCaptureDone=" +
                        outputUri.getPath());
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } catch (Exception e) {
                Log.e(TAG, "onCaptureDone failed by Exception.");
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            } finally {
                CameraUtil.closeQuietly(output);
            }
        } else{
            // Return a downsampled, correctly rotated bitmap inline.
            int x = ExifUtil.getRotation(ExifUtil.parse(jpegData));
            Bitmap b = CameraUtil.rotateBitmap(CameraUtil.decodeSampledBitmap(jpegData,50*1024),x);
            activity.setResult(Activity.RESULT_OK,new Intent("inline-data").putExtra("data", b));
            activity.finish();
        }
    }

    @Override
    public void onDisplayOrientationChanged(int cOrientation, int uOrientation) {
        uiOrientation = uOrientation;
        cameraOrientation = uOrientation;
        previewUi.setFaceDisplayOrientation(cOrientation, uOrientation);

        if(cameraControls != null){
            cameraControls.setDisplayOrientation(uiOrientation);
        }
        if (!paused && cameraDevice != null && mediaServiceReady) {
            if (state != PREVIEW_STOPPED && state != SNAPSHOT_IN_PROGRESS && state != STATE_UPDATE_PREVIEW_SIZE) {
                if(!focusAreaSupported && !meteringAreaSupported){
                    return;
                }
                // Refocus at the center of the screen.
                cameraControls.focusAt(CameraUtil.getScreenWidth(activity) / 2,
                        CameraUtil.getScreenHeight(activity) / 2);
            }
        }

    }

    @Override
    public void onSwitchCamera(){
        switchCamera();
    }

    /**
     * Switches between ids 0 and 1 (id 1 becomes 0, any other becomes 1) and persists the choice
     * before reopening. Order: close, clear faces and controls, load per-camera preferences, open,
     * read capabilities, update the existing controls, apply preferences, restart the preview,
     * rebuild preferences and queue the delayed preview notifications. If the open fails, it
     * returns with no camera while the new id stays stored; any exception is only logged.
     */
    public void switchCamera() {
        if(paused)
            return ;

        if (previewUi == null || settings == null || handler == null || activity == null) {
            return;
        }
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Toast.makeText(activity, R.string.not_support_front_facing_camera, Toast.LENGTH_SHORT).show();
            return ;
        }
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        CameraSettings2.setCameraId(settings, cameraId);

        try {
            closeCamera();
            previewUi.clearFaces();
            if(cameraControls != null){
                cameraControls.clear();
            }
            settings.switchSpecificPrefs(activity, cameraId);
            cameraDevice = CameraUtil.openCamera(activity, cameraId, handler, activity.getStorageListener());
            if (cameraDevice == null) {
                Log.e(TAG, "Failed to open camera:" + cameraId + ", aborting.");
                return;
            }
            cameraParameters = cameraDevice.getParameters();
            readCameraCapabilities();

            frontFacing = CameraHolder.getInstance().getCameraInfo()[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraControls.setFrontFacing(frontFacing);
            cameraControls.setInitialParameters(initialParameters);
            applyCameraParameters(4);
            restartPreview();
            zoomIndex = 0;
            refreshParameters();

            handler.sendEmptyMessageDelayed(PREVIEW_IDLE, 600);
            handler.sendEmptyMessageDelayed(PREVIEW_VISIBLE, 100);

            handler.sendEmptyMessage(SET_CONTINUOUS_FOCUS);
        } catch (Exception e) {
            Log.e(TAG, "Exception when switch camera.");
        }
        
    }

    private void applyFilterEffect(final boolean filterAssets,final int index,final float strength) {
        // Indexes 0 and 1 of the asset filters mean "no filter".
        if (!filterAssets || (index != 0 && index != 1)) {
            filterStrength = strength;
            EffectFactory effectFactory = EffectFactory.getInstance();
            FrameListener listener = new FrameListener() {
                @Override
                public void onFrame(final FilterEffect newFilter) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (newFilter != null && newFilter.hasIntensity()) {
                                newFilter.setIntensity(strength);
                            }
                            if (filter != null && filter != newFilter && !filterPending) {
                                filter.destroy();
                            }
                            filter = newFilter;
                            filterPending = false;
                        }
                    });
                }

                @Override
                public void onDone() {

                }
            };
            if (filterAssets) {
                effectFactory.createFromAssets(index, activity.getAssets(), listener);
            } else {
                effectFactory.createFromResources(index, activity.getResources(), listener);
            }
            return ;

        } else {
            if (!filterPending) {
                if (filter != null) {
                    filter.destroy();
                }
            }
            filter = null;
            filterPending = false;
        }
    }

    @Override
    public void releaseFilter() {
        if (filterProcessor != null) {
            filterProcessor.stop();
        }
        // Keep the filter alive while an asynchronous filter task still uses it.
        if (filter != null && !filterPending) {
            filter.destroy();
        }
        filter = null;
        filterPending = false;
    }

    /**
     * Refreshes initialParameters and every capability flag from the newly opened device, so the
     * checks elsewhere match the current camera.
     */
    private void readCameraCapabilities() {
        if(cameraDevice == null) return ;
        initialParameters = cameraDevice.getParameters();
        if(initialParameters != null){
            focusAreaSupported = CameraUtil.supportsAutoFocusArea(initialParameters);
            meteringAreaSupported = CameraUtil.supportsMeteringArea(initialParameters);
            autoExposureLockSupported = CameraUtil.isAutoExposureLockSupported(initialParameters);
            autoWhiteBalanceLockSupported = CameraUtil.isAutoWhiteBalanceLockSupported(initialParameters);
            List<String> focusModes = initialParameters.getSupportedFocusModes();
            continuousPictureSupported = focusModes != null && focusModes.contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            flashSupported = CameraUtil.hasFlashModes(initialParameters);
        }
    }

    public void stopPreview() {
        // stoppingPreview is true only during the device stop call, which lets onPreviewStopped
        // tell this stop from others. The state becomes stopped even if no preview was running.
        if (cameraDevice != null && state != PREVIEW_STOPPED) {
            Log.v(TAG, "stopPreview");
            stoppingPreview = true;
            cameraDevice.stopPreview();
            previewRunning = false;
            stoppingPreview = false;
        }
        setState(PREVIEW_STOPPED);
    }

    /**
     * Mode 0 is auto, 1 on, 2 off. With flash hardware, the mode is stored and applied only if the
     * camera supports it, with the icon updated to match. A front camera without flash only stores
     * the mode for animateAfterShutter. Any other camera shows a not-supported toast.
     */
    public void onFlashChanged(int mode, ImageView view) {
        if (paused || settings == null) {
            Log.d(TAG, "onFlashChanged: pause");
            return;
        }
        boolean isFront = cameraId == 1;
        if (flashSupported) {
            String flashMode;
            int icon;
            switch (mode) {
                case 0:
                    flashMode = "auto";
                    icon = R.drawable.kx_btn_flash_auto;
                    break;
                case 1:
                    flashMode = "on";
                    icon = R.drawable.kx_btn_flash;
                    break;
                case 2:
                    flashMode = "off";
                    icon = R.drawable.kx_btn_no_flash;
                    break;
                default:
                    return;
            }
            try {
                if (CameraUtil.containsString(flashMode, cameraParameters.getSupportedFlashModes())) {
                    view.setImageResource(icon);
                    settings.putString("pref_camera_flashmode_key", flashMode);
                    applyCameraParameters(4);
                }
            } catch (Exception e) {
                Log.e(TAG, "set flash error");
            }
        } else if (isFront) {
            // Front camera without flash hardware: only remember the chosen type.
            int icon = 0;
            switch (mode) {
                case 0:
                    icon = R.drawable.kx_btn_flash_auto;
                    break;
                case 1:
                    icon = R.drawable.kx_btn_flash;
                    break;
                case 2:
                    icon = R.drawable.kx_btn_no_flash;
                    break;
            }
            settings.putInt("pref_camera_front_type", mode);
            view.setImageResource(icon);
        } else {
            Toast.makeText(activity, R.string.does_not_support_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the preview filter and the capture filter with the same strength; the capture filter
     * changes only if it supports intensity.
     */
    public void setFilterStrength(float strength) {
        if (previewUi != null) {
            previewUi.setFilterIntensity(strength);
        }
        filterStrength = strength;
        if (filter != null && filter.hasIntensity()) {
            filter.setIntensity(filterStrength);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (paused || cameraDevice == null || cameraParameters == null) return;
        Log.d(TAG, "onSharedPreferenceChanged key:" + key);
        if ("pref_picture_size".equals(key)) {
            previewDirty = true;
            if(handler != null) handler.obtainMessage(UPDATE_PREFERENCE_PREVIEW_SIZE).sendToTarget();
        } else if ("pref_camera_iso_key".equals(key)) {
            String iso = pref.getString(key, "auto");
            if(cameraParameters == null || !CameraUtil.containsString(iso,CameraUtil.splitCommaSeparated(cameraParameters.get(
                    "iso-values")))) {
                Toast.makeText(activity, R.string.not_support_the_iso_values, Toast.LENGTH_SHORT).show();
            }else if (cameraDevice != null) {
                cameraParameters.set("iso", iso);
                cameraDevice.setParameters(cameraParameters);
                if(preferenceGroup != null) {
                    IconListPreference preference = preferenceGroup.findIconPreferenceByKey(key);
                    if (preference != null) {
                        previewUi.showMessage(preference.getDefaultValue(), iso);
                    }
                }
            }
        } else if ("pref_camera_whitebalance_key".equals(key)) {
            String wb = pref.getString(key, Camera.Parameters.WHITE_BALANCE_AUTO);
            if(cameraParameters == null || !CameraUtil.containsString(wb, cameraParameters.getSupportedWhiteBalance())){
                Toast.makeText(activity, R.string.not_support_the_wb_values, Toast.LENGTH_SHORT).show();
            } else {
                // A manual white balance resets the scene mode to auto.
                if (!Camera.Parameters.WHITE_BALANCE_AUTO.equals(wb)) {
                    if(preferenceGroup != null) {
                        IconListPreference preference = preferenceGroup.findIconPreferenceByKey("pref_camera_scenemode_key");
                        if (preference != null) {
                            preference.setValue(Camera.Parameters.WHITE_BALANCE_AUTO);
                        }
                    }
                }

                if (cameraDevice != null) {
                    cameraParameters.setWhiteBalance(wb);
                    cameraDevice.setParameters(cameraParameters);
                    if(preferenceGroup != null) {
                        IconListPreference wb_preference = preferenceGroup.findIconPreferenceByKey(key);
                        if (wb_preference != null) {
                            previewUi.showMessage(wb_preference.getDefaultValue(), wb);
                        }
                    }
                }
            }
        } else if ("pref_camera_scenemode_key".equals(key)) {
            String scene = pref.getString(key, Camera.Parameters.WHITE_BALANCE_AUTO);
            if (cameraParameters == null ||
                    !CameraUtil.containsString(scene, cameraParameters.getSupportedSceneModes())) {
                Toast.makeText(activity, R.string.not_support_the_scene_values, Toast.LENGTH_SHORT).show();
            } else {
                // A scene mode resets the white balance to auto.
                if (!Camera.Parameters.WHITE_BALANCE_AUTO.equals(scene)) {
                    if(preferenceGroup != null) {
                        IconListPreference preference = preferenceGroup.findIconPreferenceByKey("pref_camera_whitebalance_key");
                        if (preference != null) {
                            preference.setValue(Camera.Parameters.WHITE_BALANCE_AUTO);
                        }
                    }
                }

                if (cameraDevice != null) {
                    cameraParameters.setSceneMode(scene);
                    cameraDevice.setParameters(cameraParameters);
                    if(preferenceGroup != null) {
                        IconListPreference wb_preference = preferenceGroup.findIconPreferenceByKey(key);
                        if (wb_preference != null) {
                            previewUi.showMessage(wb_preference.getDefaultValue(), scene);
                        }
                    }
                }
            }
        } else if ("pref_camera_exposure_key".equals(key)){
            String value = pref.getString(key, "0");
            try {
                cameraParameters.setExposureCompensation(Integer.parseInt(value));
                cameraDevice.setParameters(cameraParameters);
                if(preferenceGroup != null) {
                    IconListPreference preference = preferenceGroup.findIconPreferenceByKey(key);
                    if (preference != null) {
                        // The stored value is looked up among the entry values, and the entry at
                        // the same index gives the text shown; any failure, such as a value that
                        // does not parse, is only logged.
                        int pos = preference.findEntryValueIndex(value);
                        CharSequence[] entries = preference.getEntries();
                        previewUi.showMessage(preference.getDefaultValue(), entries[pos].toString());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Invalid exposure: " + value);
            }
        } else if ("pref_camera_reference_line_key".equals(key)) {
            if(previewUi != null)
                previewUi.refreshReferenceLine();
        }else if( "pref_camera_storage_key".equals(key)){
            storageType = pref.getString(key, StorageSettings.DEFAULT);
        }
    }

    /**
     * A change made on the settings screen: a new picture size restarts the preview at that size,
     * and HDR (which sets the scene mode) is applied with the other preferences.
     */
    @Override
    public void onSettingChanged(String key, String oldValue, String newValue) {
        if (paused || cameraDevice == null) return;
        if ("pref_camera_picturesize_key".equals(key)) {
            previewDirty = true;
            handler.obtainMessage(UPDATE_PREFERENCE_PREVIEW_SIZE).sendToTarget();
        } else if ("pref_camera_hdr_key".equals(key)) {
            applyCameraParameters(4);
        }
    }

    @Override
    public void onPressedChanged2() {
        applyCameraParameters(4);
    }

    public void onFilterChanged(boolean asset, int index,float level) {
        // Applies the choice to the live preview in the UI and to the filter used for captured
        // JPEGs.
        if(paused) return ;
        if(previewUi != null)
            previewUi.applyFilter(asset,index,level);
        applyFilterEffect(asset,index, level);
    }

    public void publishParameters() {
        if(activity != null && cameraDevice != null){
            if(cameraDevice.getParameters() != null)
                activity.showParamsPanel(cameraDevice.getParameters());
        }
    }

    public void setSavedUri(Uri saveUri) {
        Log.d("KX_PhotoModule", "onActivityResult: ====save=" +
                saveUri.getPath());
        outputUri = saveUri;
    }

    /**
     * Queue of file names and capture times, one per picture taken.
     */
    public static class SaveRequestQueue {
        private Vector<SaveRequest> requests = new Vector<>();

        public SaveRequest take() {
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    return requests.remove(0);
                }
                return null;
            }
        }

        public void add(long dateTaken) {
            SaveRequest request = new SaveRequest();
            // The file name is built from the capture time, so it matches the date stored with the
            // saved image.
            request.name = CameraUtil.createJpegName(dateTaken);
            request.dateTaken = dateTaken;
            requests.add(request);
        }

        public static class SaveRequest {
            public String name;
            public long dateTaken;
        }
    }

    public enum TimerMode {
        OFF,
        THIRD,
        SIXTH,
        NINTH
    }
}
