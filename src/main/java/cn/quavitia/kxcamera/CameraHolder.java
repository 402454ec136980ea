package cn.quavitia.kxcamera;

import android.hardware.Camera;

/**
 * Owns the one camera device the app may hold open: opens it by id, knows the cameras' info and
 * the default (first back-facing) camera, and releases it.
 */
public class CameraHolder {
    private static CameraHolder instance;

    private final Camera.CameraInfo[] cameraInfo;
    private final int defaultCameraId;
    private Camera camera;

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    private CameraHolder() {
        int count = Camera.getNumberOfCameras();
        cameraInfo = new Camera.CameraInfo[count];
        int backId = -1;
        for (int i = 0; i < count; i++) {
            cameraInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo[i]);
            if (backId == -1 && cameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
            }
        }
        defaultCameraId = backId == -1 ? 0 : backId;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return cameraInfo;
    }

    public int getDefaultCameraId() {
        return defaultCameraId;
    }

    /**
     * Opens the camera, closing one still held. Throws RuntimeException when the device cannot be
     * opened.
     */
    public synchronized Camera open(int cameraId) {
        release();
        camera = Camera.open(cameraId);
        return camera;
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
