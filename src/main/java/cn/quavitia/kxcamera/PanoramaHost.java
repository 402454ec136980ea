package cn.quavitia.kxcamera;

/**
 * The host of a panorama capture: it drives the camera behind PanoramaUi's preview.
 */
public interface PanoramaHost {
    /** The user cancelled the progress of a running capture or save. */
    void onProgressCancel();

    /** The device's orientation in degrees, as the orientation sensor last gave it. */
    int getOrientation();

    /** The preview's surface is there: the camera can draw into it. */
    void onPreviewSurfaceAvailable();

    /** The preview's surface is going away. */
    void onPreviewSurfaceDestroyed();
}
