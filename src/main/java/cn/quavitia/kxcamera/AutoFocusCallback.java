package cn.quavitia.kxcamera;

/**
 * Told when an autofocus run ends. Delivered on the handler given with it.
 */
public interface AutoFocusCallback {
    void onAutoFocusComplete(boolean focused, CameraProxy camera);
}
