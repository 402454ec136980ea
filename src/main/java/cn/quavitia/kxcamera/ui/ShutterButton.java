/*
 * Image button that reports shutter clicks and press changes to a single listener.
 * drawableStateChanged watches press transitions, performClick reports clicks, and touches are
 * dropped while enabled is false.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * <p>
 * A button used for the shutter action.
 * </p>
 */
public class ShutterButton extends ImageView {
    private OnShutterButtonListener shutterListener;
    private boolean pressed;
    private boolean enabled = true;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return enabled ? super.dispatchTouchEvent(ev) : false;
    }

    /**
     * Acts only when the pressed state really changes. A press is reported at once; a release is
     * posted to run after the current event has been handled.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean nowPressed = isPressed();
        if (nowPressed != pressed) {
            if (!nowPressed) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPressedChanged(nowPressed);
                    }
                });
            } else {
                notifyPressedChanged(nowPressed);
            }
            pressed = nowPressed;

        }

    }

    /**
     * The listener hears a click only while the button is visible.
     */
    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (null != shutterListener && getVisibility() == VISIBLE) {
            shutterListener.onShutterClick();
        }
        return result;
    }

    /**
     * The pressed flag is not passed on; the listener gets the same call for press and release.
     */
    private void notifyPressedChanged(boolean pressed) {
        if (null != shutterListener) {
            shutterListener.onPressedChanged2();
        }
    }

    /**
     * Sets the shutter button listener.
     */
    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.shutterListener = listener;
    }

    /**
     * A callback to be invoked when a ShutterButton is pressed or released,
     * or clicked.
     */
    public interface OnShutterButtonListener {
        public void onShutterClick();

        public void onPressedChanged2();
    }
}
