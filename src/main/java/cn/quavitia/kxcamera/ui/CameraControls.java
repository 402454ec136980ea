package cn.quavitia.kxcamera.ui;

/**
 * Operations a camera control bar implements; the interface sets no order of calls.
 */
public interface CameraControls {

    void hideMenu();

    void showMenu();

    void hideHint();

    void setZoomLevel(final int index, final float progress, final int px, final int py);

    void hide();

    void setFlash(final int flash);

    void setTime(final int time);

    void show();

    void reset();
}
