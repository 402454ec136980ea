package cn.quavitia.kxcamera;

import android.hardware.Camera;

/**
 * Callbacks of the opened camera that the camera UI receives.
 */
public class CameraManager {

    public interface FaceDetectionCallback {
        void onFacesDetected(Camera.Face[] faces, CameraProxy camera);
    }
}
