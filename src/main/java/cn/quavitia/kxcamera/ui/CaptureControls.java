package cn.quavitia.kxcamera.ui;

import android.graphics.Rect;
import android.view.View;

/**
 * Shutter and countdown callbacks, plus the capture-flow commands a capture UI must implement.
 */
public interface CaptureControls extends ShutterButton.OnShutterButtonListener,
        CountDownView.Listener {

    boolean isBusy();

    int getIndex(int whichHand);

    void setPreviewRect(Rect previewRect);

    void onCapture();

    void onPreviewStart();

    void showPopup(View row, int i, int position);

    void onShutterClick2();

    void onCountdownEnd();

    void showIndicator();

    void hideIndicator();
}
