/*
 * Callbacks for camera UI actions: ads, panel and drawer toggles, menu reveal with progress and a
 * point, flash, timer and camera switching.
 */
package cn.quavitia.kxcamera.ui;

public interface CameraControls {

    void showAd();

    void toggleParamsPanel();

    void toggleBottomDrawer();

    void revealMenu(final int index, final float progress, final int px, final int py);

    void selectFlashMenu();

    void setFlash(final int flash);

    void setTime(final int time);

    void selectTimeMenu();

    void switchCamera();
}
