/*
 * Every device call the modules make goes through this one wrapper around an opened
 * android.hardware.Camera. Failures from setting parameters, the preview texture and face
 * detection are logged and swallowed rather than thrown. Each callback-taking method wraps the
 * module's own interface in a device callback, and the shared post helper decides which thread
 * runs it. A null callback clears the device listener instead of being wrapped. No method here
 * opens or releases the device.
 */
package cn.quavitia.kxcamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * The opened camera as the modules drive it. Device callbacks are handed on with this proxy, on
 * the handler given with them (or at once when none is given).
 */
public class CameraProxy {
    private static final String TAG = "KX_CameraProxy";

    /**
     * The device this proxy drives; no method here opens or releases it.
     */
    private final Camera camera;

    public CameraProxy(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        // A RuntimeException from the device rejecting the parameters is logged and dropped, so
        // callers never learn whether the set took effect.
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "setParameters failed", e);
        }
    }

    /** Turns on the device's automatic scene detection, where its parameters offer it. */
    public void enableSceneDetection() {
        // Reads the current parameters, adds the key and writes them back through setParameters,
        // so a device that rejects the key only logs.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("scene-detect", "on");
        setParameters(parameters);
    }

    public void setAutoFocusMoveCallback(final Handler handler, final FocusMoveCallback callback) {
        // Clearing with null rather than wrapping a null callback keeps the device from invoking a
        // wrapper that would dereference null.
        if (callback == null) {
            camera.setAutoFocusMoveCallback(null);
            return;
        }
        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            @Override
            public void onAutoFocusMoving(final boolean start, Camera c) {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        // Receivers get this proxy, not the raw Camera the device passed in, so
                        // they keep calling through the wrapper.
                        callback.onAutoFocusMove(start, CameraProxy.this);
                    }
                });
            }
        });
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        camera.setPreviewCallback(callback);
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            // An IOException is logged and swallowed, so the caller cannot tell whether the
            // texture was attached.
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewTexture failed", e);
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public void setShutterSoundEnabled(boolean enabled) {
        camera.enableShutterSound(enabled);
    }

    public void takePicture(Handler handler, ShutterCallback shutter, PictureCallback raw,
                            PictureCallback postview, PictureCallback jpeg) {
        // Each stage is wrapped on its own; a null callback stays null, so the device delivers no
        // data for that stage.
        camera.takePicture(shutter(handler, shutter), picture(handler, raw), picture(handler, postview),
                picture(handler, jpeg));
    }

    public void autoFocus(final Handler handler, final AutoFocusCallback callback) {
        // There is no null check here, so callback must not be null; it is invoked directly once
        // focusing finishes.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(final boolean focused, Camera c) {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onAutoFocusComplete(focused, CameraProxy.this);
                    }
                });
            }
        });
    }

    public void setErrorCallback(Camera.ErrorCallback callback) {
        camera.setErrorCallback(callback);
    }

    public void setFaceDetectionListeners(Handler handler, final CameraManager.FaceDetectionCallback callback) {
        // A null callback removes the device's face listener, as with the focus-move callback.
        if (callback == null) {
            camera.setFaceDetectionListener(null);
            return;
        }
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(final Camera.Face[] faces, Camera c) {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        // The faces array is handed on exactly as the device delivered it, not
                        // copied.
                        callback.onFacesDetected(faces, CameraProxy.this);
                    }
                });
            }
        });
    }

    /** Starts the device's face detection; once running, a second start only logs. */
    public void startFaceDetection() {
        try {
            // Devices without face detection also throw here, and that failure is logged the same
            // way.
            camera.startFaceDetection();
        } catch (RuntimeException e) {
            Log.e(TAG, "startFaceDetection failed", e);
        }
    }

    private Camera.ShutterCallback shutter(final Handler handler, final ShutterCallback callback) {
        // Returning null lets takePicture pass null straight to the device for a stage nobody
        // listens to.
        if (callback == null) {
            return null;
        }
        return new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onShutterCallback(CameraProxy.this);
                    }
                });
            }
        };
    }

    private Camera.PictureCallback picture(final Handler handler, final PictureCallback callback) {
        if (callback == null) {
            return null;
        }
        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera c) {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        // The picture bytes are captured by the runnable and handed on exactly as
                        // the device delivered them.
                        callback.onPictureTaken(data, CameraProxy.this);
                    }
                });
            }
        };
    }

    private static void post(Handler handler, Runnable runnable) {
        // Without a handler the callback runs inline on the thread that delivered the device
        // callback; otherwise it is queued on the handler's looper.
        if (handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
