package cn.quavitia.kxcamera;

/**
 * Told when continuous autofocus starts or stops moving the lens. Delivered on the handler given with it.
 */
public interface FocusMoveCallback {
    void onAutoFocusMove(boolean start, CameraProxy camera);
}
