package cn.quavitia.kxcamera;

/**
 * Told at the moment the picture is exposed. Delivered on the handler given with it.
 */
public interface ShutterCallback {
    void onShutterCallback(CameraProxy camera);
}
