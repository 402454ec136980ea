/*
 * Turns raw touch events into gesture callbacks on a single Listener. handleTouchEvent feeds each
 * event first to a GestureDetector for taps, double taps, scrolls and flings, and then to a
 * ScaleGestureDetector for pinches. After both, it reports the lift of the last finger through
 * onTouchUp. The inner listeners unpack coordinates, velocities and scale factors from the
 * detectors and mostly pass the Listener's return values back.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureController {

    public interface Listener{
        boolean onTouchUp(float x, float y);
        boolean onDoubleTap(float x, float y);
        boolean onFling(float velocityX, float velocityY);
        boolean onSingleTapConfirmed(float x, float y);
        boolean onDown(float x, float y);
        boolean onScroll(float x, float y, float distanceX, float distanceY);
        boolean onScale(float focusX, float focusY, float scale);
        boolean onScaleBegin(float focusX, float focusY);
        void onScaleEnd();
    }

    private final Listener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureController(Context context, Listener listener) {
        this.listener = listener;
        // The double-tap listener is attached separately, so a single tap is confirmed only once
        // no second tap follows.
        this.gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        this.gestureDetector.setOnDoubleTapListener(new DoubleTapListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void handleTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        this.scaleDetector.onTouchEvent(event);

        // getAction() equals ACTION_UP only when the final pointer lifts. A lifted second finger
        // arrives as ACTION_POINTER_UP and is not reported.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.listener.onTouchUp(event.getX(), event.getY());
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return listener.onScale(detector.getFocusX(), detector.getFocusY(),
                    detector.getScaleFactor());
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false from the Listener here makes the detector ignore the rest of this
            // pinch.
            return listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            listener.onScaleEnd();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The Listener's result is ignored, and the base class return value is passed back
            // instead.
            listener.onDown(e.getX(), e.getY());
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return listener.onFling(velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports the current point from e2. The distances are the previous position minus the
            // current one since the last scroll callback.
            return listener.onScroll(e2.getX(), e2.getY(), distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return listener.onSingleTapConfirmed(event.getX(), event.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return listener.onDoubleTap(event.getX(), event.getY());
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Consumes every event inside a double tap without extra handling.
            return true;
        }
    }
}
