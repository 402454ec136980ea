/*
 * Vertical seek bar built on SeekBar. It is measured and sized with width and height swapped and
 * drawn on a canvas turned a quarter turn, so the superclass still handles a horizontal bar. Touch
 * handling maps the vertical position to progress, bottom to zero and top to max. Inside a
 * scrolling container a drag starts only once the finger passes the touch slop. After each
 * progress change onSizeChanged runs again with the current size.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    /**
     * Added only for touches inside the padded area, not at the clamped ends; it stays 0 unless
     * set from this package.
     */
    float progressOffset;
    private int touchSlop;
    private float touchDownY;
    private boolean dragging;
    private int seekWidth;
    private int seekHeight;

    private boolean inScrollingContainer = false;

    /**
     * Once a drag begins, this keeps a parent such as a scroll view from taking the rest of the
     * gesture.
     */
    private void disallowParentIntercept() {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentHeight = height - paddingTop - paddingBottom;
        // Progress moves only during a drag, which is why ACTION_UP briefly starts one so a plain
        // tap still lands.
        if (!dragging) {
            // don't finish this drag if we haven't started
            return;
        }
        int touchY = (int) event.getY();
        float offset = 0;
        float progress = 0;
        // Touches below the content clamp to 0, above it to the full bar; with height 500 and
        // padding 20 top and bottom, contentHeight is 460 and touchY 250 gives (460 - 250 + 20) /
        // 460 = 0.5.
        if (touchY > height - paddingBottom) {
            progress = 0.0f;
        }
        else if (touchY < paddingTop) {
            progress = 1.0f;
        }
        else {
            offset = progressOffset;
            progress = (float) (contentHeight - touchY + paddingTop) /
                contentHeight;
        }
        int max = getMax();

        // The cast truncates: with max 100 and offset 0, progress 0.5 gives 50 and 0.499 gives 49.
        int newProgress = (int) (offset + progress * max);
        setProgress(newProgress);
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    void beginDrag() {
        dragging = true;
    }

    void endDrag() {
        dragging = false;
    }

    public int getSeekHeight() {
        return seekHeight;
    }

    public int getSeekWidth() {
        return seekWidth;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by -getHeight() maps the superclass's horizontal
        // drawing onto the vertical view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
        int heightMeasureSpec) {
        // Swapped specs make the superclass measure a horizontal bar, and the result is swapped
        // back for this view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is drawn rotated, so width and height are swapped for the super class
        super.onSizeChanged(h, w, oldh, oldw);
        seekWidth = w;
        seekHeight = h;
        Log.d("param", seekWidth + "==" + seekHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Here a press only records its y; ACTION_MOVE starts the drag once movement
                // exceeds touchSlop, so a scroll is not taken as a seek.
                if (isInScrollingContainer()) {
                    touchDownY = event.getY();
                }
                else {
                    setPressed(true);
                    invalidate();
                    beginDrag();
                    updateProgressFromTouch(event);
                    disallowParentIntercept();
                    // Update UI
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgressFromTouch(event);
                }
                else {
                    final float y = event.getY();
                    if (Math.abs(y - touchDownY) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        beginDrag();
                        updateProgressFromTouch(event);
                        disallowParentIntercept();
                    }
                }
                // Update UI
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateProgressFromTouch(event);
                    endDrag();

                    setPressed(false);
                }
                else {
                    // Be sure to keep the UI updated
                    beginDrag();
                    updateProgressFromTouch(event);
                    endDrag();
                }

                // Update UI
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;

            default:
                break;
        }
        // Every event is consumed while enabled.
        return true;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running onSizeChanged passes the swapped dimensions to the superclass again after
        // each progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySeekBar(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
