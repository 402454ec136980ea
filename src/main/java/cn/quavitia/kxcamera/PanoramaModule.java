package cn.quavitia.kxcamera;

/**
 * The panorama side of the camera UI.
 */
public class PanoramaModule {

    /**
     * What the panorama capture asks of the preview UI: overlays and face drawing.
     */
    public interface PanoramaListener {
        void onShutterClick2();

        void setOverlayVisible(boolean visible);

        void setOverlayEnabled(boolean enabled);

        void refreshOverlay();

        void stopFaceDrawing();
    }
}
