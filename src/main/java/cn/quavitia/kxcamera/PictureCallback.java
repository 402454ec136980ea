package cn.quavitia.kxcamera;

/**
 * Receives one picture of a capture (raw, postview or JPEG). Delivered on the handler given with it.
 */
public interface PictureCallback {
    void onPictureTaken(byte[] data, CameraProxy camera);
}
