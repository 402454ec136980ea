package cn.quavitia.kxcamera;

/**
 * The host of a panorama capture.
 */
public interface PanoramaHost {
    /** The user cancelled the progress of a running capture or save. */
    void onProgressCancel();
}
