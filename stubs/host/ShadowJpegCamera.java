// Stand-in for the camera device: Robolectric's shadow camera, with a capture that hands the JPEG callback the
// picture given to the run or the test (Robolectric's own capture hands over an empty array), after the shutter
// callback, as a device does; like a device it reports JPEG as its picture format, zoom, face detection, ISO,
// white balance and scene values, the exposure range and the view angle, and its front camera has no flash. It keeps
// the device opened last for the run and the tests to look at, and hands the faces a run or test reports to the face
// detection listener.
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    private static byte[] jpeg = new byte[0];

    @RealObject
    private Camera camera;

    private static Camera lastOpened;

    /** What the device reports besides Robolectric's defaults, as key and value. */
    private static final String[] DEVICE_PARAMETERS = {
            "picture-format", "jpeg",
            "zoom-supported", "true", "max-zoom", "4", "zoom-ratios", "100,150,200,300,400", "zoom", "0",
            "max-num-detected-faces-hw", "4",
            "iso-values", "auto,100,200,400,800", "iso", "auto",
            "whitebalance-values", "auto,daylight,cloudy-daylight,fluorescent", "whitebalance", "auto",
            "scene-mode-values", "auto,night,portrait", "scene-mode", "auto",
            "max-exposure-compensation", "6", "min-exposure-compensation", "-6", "exposure-compensation-step", "0.5",
            "exposure-compensation", "0", "horizontal-view-angle", "60"};

    private Camera.FaceDetectionListener faceListener;

    @Implementation
    protected static Camera open(int cameraId) {
        lastOpened = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = lastOpened.getParameters();
        for (int i = 0; i < DEVICE_PARAMETERS.length; i += 2) {
            parameters.set(DEVICE_PARAMETERS[i], DEVICE_PARAMETERS[i + 1]);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            parameters.set("flash-mode-values", "off");
            parameters.set("flash-mode", "off");
        }
        lastOpened.setParameters(parameters);
        return lastOpened;
    }

    /** The camera device opened last. */
    public static Camera getLastOpened() {
        return lastOpened;
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceListener = listener;
    }

    /** The device detects these faces in its preview. */
    public void reportFaces(Camera.Face[] faces) {
        if (faceListener != null) {
            faceListener.onFaceDetection(faces, camera);
        }
    }

    /** The picture every capture delivers from now on. */
    public static void setJpeg(byte[] picture) {
        jpeg = picture;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (postview != null) {
            postview.onPictureTaken(null, camera);
        }
        if (jpegCallback != null) {
            jpegCallback.onPictureTaken(jpeg.clone(), camera);
        }
    }
}
