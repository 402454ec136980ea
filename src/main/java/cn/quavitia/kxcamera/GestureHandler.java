/*
 * Routes the touches passed to handleTouch into a GestureDetector (tap, scroll, long press) and a
 * ScaleGestureDetector (pinch), and forwards the results to a GestureListener, a SwipeListener and
 * a ScaleHandler. Each ACTION_DOWN resets scaleState and arms both the vertical-scroll path and
 * the horizontal-swipe path. A pinch that begins sends a cancel to the gesture detector and sets
 * scaleState to 2, which blocks scroll handling until the next ACTION_DOWN. Within one touch, a
 * consumed vertical scroll takes precedence over a swipe, and firing either disarms the swipe
 * path, so a swipe is reported at most once per touch.
 */
package cn.quavitia.kxcamera;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.quavitia.kxcamera.ui.OverlayHandler;
import cn.quavitia.kxcamera.ui.RenderOverlay;
import cn.quavitia.kxcamera.ui.ScaleHandler;

public class GestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    public interface GestureListener {
        public void onTap(View v, int x, int y);

        public boolean onVerticalScroll(float distance);

        public void onLongPress();
    }

    public interface SwipeListener {
        public void onSwipe(boolean swipeLeft);
    }

    private GestureListener callback;
    private ScaleHandler scaleHandler;
    private ScaleGestureDetector scaleDetector;
    private SwipeListener swipeListener;
    private boolean ignoreGestures;

    private boolean scaleEnabled;
    // 2 while a scale gesture is in progress
    private int scaleState;
    private boolean enabled;
    /**
     * Most recent event given to handleTouch. onScaleBegin copies it into a cancel event; it is
     * always set first, because the scale detector is only fed from handleTouch.
     */
    private MotionEvent lastEvent;
    /**
     * Set on ACTION_DOWN. Cleared on ACTION_UP, on every onScale step, after a consumed vertical
     * scroll, and after a swipe fires.
     */
    private boolean swipeArmed = false;
    /**
     * Set on ACTION_DOWN. Cleared on ACTION_UP, on every onScale step, and after a swipe fires.
     */
    private boolean verticalArmed = false;
    private GestureDetector gestureDetector;
    private Activity activity;

    /**
     * The activity whose preview the gestures come from.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOverlay(RenderOverlay o) {
    }

    public GestureHandler(Context context, GestureListener listener, ScaleHandler scaleHandler, OverlayHandler overlayHandler) {
        callback = listener;
        this.scaleHandler = scaleHandler;
        scaleState = 0;
        scaleDetector = new ScaleGestureDetector(context, this);
        enabled = true;
        gestureDetector = new GestureDetector(context, mGestureListener);
    }

    /**
     * Returns a new copy from MotionEvent.obtain with its action changed to ACTION_CANCEL; the
     * caller must recycle it, as onScaleBegin does.
     */
    private MotionEvent cancelEvent(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        return cancel;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        swipeArmed = false;
        verticalArmed = false;
        return scaleHandler.onScale(scaleGestureDetector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Marking the scale and cancelling the gesture detector stops a pending tap or long press
        // from firing for the two-finger touch. This happens even when scaling is disabled, so a
        // blocked pinch still suppresses scrolling.
        scaleState = 2;
        MotionEvent cancel = cancelEvent(lastEvent);
        gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        // Returning false tells the ScaleGestureDetector not to continue this scale gesture, so
        // onScale is not called for it.
        if (!scaleEnabled) {
            return false;
        }
        return scaleHandler.onScaleBegin(scaleGestureDetector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        scaleHandler.onScaleEnd(scaleGestureDetector);
    }

    /**
     * Returns false only when disabled, leaving the event unhandled; otherwise every event is
     * reported as consumed.
     */
    public boolean handleTouch(MotionEvent m) {
        if (!enabled)
            return false;
        lastEvent = m;
        if (MotionEvent.ACTION_DOWN == m.getActionMasked()) {
            scaleState = 0;
            swipeArmed = true;
            verticalArmed = true;
        } else if (MotionEvent.ACTION_UP == m.getActionMasked()) {
            swipeArmed = false;
            verticalArmed = false;
        }
        gestureDetector.onTouchEvent(m);
        // The scale detector is only fed when a handler exists, because the scale callbacks call
        // scaleHandler without a null check.
        if (scaleHandler != null)
            scaleDetector.onTouchEvent(m);
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Coordinates are truncated to int, and no view is passed.
            if (callback != null)
                callback.onTap(null, (int) e.getX(), (int) e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
            if (down == null)
                return false;
            if (ignoreGestures || (scaleState == 2))
                return false;
            // Mostly-vertical test. dx=5, dy=20 gives 10 < 20, so it goes to onVerticalScroll;
            // dx=12, dy=20 gives 24, so it falls through to the swipe test. A false return from
            // the callback also falls through.
            if (verticalArmed && (Math.abs(dx) * 2 < Math.abs(dy))) {
                if (callback != null) {
                    boolean consumed = callback.onVerticalScroll(dy);
                    if (consumed) {
                        swipeArmed = false;
                        return true;
                    }
                }
            }
            if (!swipeArmed) {
                return false;
            }
            // GestureDetector's distance is the previous position minus the current one, so dx >
            // 30 means the finger moved more than 30 pixels left in one step. Without a
            // swipeListener it still returns true, but stays armed.
            if ((dx > 0) && dx > 30) {
                if (swipeListener != null) {
                    verticalArmed = false;
                    swipeArmed = false;
                    swipeListener.onSwipe(true);
                }
                return true;
            } else if ((dx < 0) && (dx < -30)) {
                if (swipeListener != null) {
                    verticalArmed = false;
                    swipeArmed = false;
                    swipeListener.onSwipe(false);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long press is dropped while ignoreGestures is set.
            if (ignoreGestures)
                return;
            if (callback != null)
                callback.onLongPress();
        }
    };

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setScaleEnabled(boolean enable) {
        scaleEnabled = enable;
    }
}
