/*
 * Capture-side contract that joins shutter-button and countdown callbacks with zoom, preview
 * lifecycle, tap and cancellation events, plus a busy flag and the preview rectangle.
 */
package cn.quavitia.kxcamera.ui;

import android.graphics.Rect;
import android.view.View;

public interface CaptureControls extends ShutterButton.OnShutterButtonListener,
        CountDownView.Listener {

    boolean isBusy();

    int onZoomChanged(int index);

    void setPreviewRect(Rect previewRect);

    void onCaptureCancelled();

    void onPreviewStart();

    void onSingleTapUp(View view, int x, int y);

    void onPreviewUIReady();

    void onCountdownEnd();

    void showIndicator();

    void onPreviewUIDestroyed();
}
