package cn.quavitia.kxcamera;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.quavitia.kxcamera.ui.ShutterButton;

/**
 * A capture mode that CameraActivity hosts: it is given the activity and its module root, follows
 * the activity's lifecycle and receives the shutter.
 */
public interface CameraModule extends ShutterButton.OnShutterButtonListener {

    void initialize(CameraActivity activity, View moduleRoot);

    void onStart();

    void onResume();

    void onPauseBeforeSuper();

    void onPause();

    void onStop();

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    void onOrientationChanged(int orientation);

    void onDisplayOrientationChanged(int cameraOrientation, int uiOrientation);

    void onSwitchCamera();

    void releaseFilter();

    boolean isSceneDetected();

    void onPreviewStopped();

    void onPreviewIdle();

    void onPreviewIcon(ImageView view);

    void onModeIcon(ImageView view);

    void onVisibilityChanged(boolean visible);
}
