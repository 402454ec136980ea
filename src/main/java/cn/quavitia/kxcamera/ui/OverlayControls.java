/*
 * Operations to clear, show or hide, enable and refresh an overlay.
 */
package cn.quavitia.kxcamera.ui;

public interface OverlayControls {
    void clear();

    void setOverlayVisible(final boolean visible);

    void setEnabled(final boolean enabled);

    void refresh();
}
