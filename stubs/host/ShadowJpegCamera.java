// Stand-in for the camera device: Robolectric's shadow camera, with a capture that hands the JPEG callback the
// picture given to the run or the test (Robolectric's own capture hands over an empty array), after the shutter
// callback, as a device does; like a device it reports JPEG as its picture format and the white balance, scene
// modes, ISO and exposure range it supports. It keeps the device opened last for the run and the tests to look at.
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

    @Implementation
    protected static Camera open(int cameraId) {
        lastOpened = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = lastOpened.getParameters();
        parameters.set("picture-format", "jpeg");
        // The white balance, scene modes, ISO and exposure range a device reports, each at auto.
        parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        parameters.set("scene-mode-values", "auto,night,landscape");
        parameters.set("scene-mode", "auto");
        parameters.set("iso-values", "auto,100,200,400");
        parameters.set("iso", "auto");
        parameters.set("exposure-compensation", 0);
        parameters.set("max-exposure-compensation", 6);
        parameters.set("min-exposure-compensation", -6);
        parameters.set("exposure-compensation-step", "0.5");
        lastOpened.setParameters(parameters);
        return lastOpened;
    }

    /** The camera device opened last. */
    public static Camera getLastOpened() {
        return lastOpened;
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
