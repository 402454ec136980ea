package cn.quavitia.kxcamera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Receives the preview frames; logs the first one of each preview start.
 */
public class PreviewCallback implements Camera.PreviewCallback {
    private Camera lastCamera;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera != lastCamera) {
            lastCamera = camera;
            Log.d("KX_PhotoModule", "First preview frame");
        }
    }
}
