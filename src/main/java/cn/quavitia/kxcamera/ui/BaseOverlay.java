/*
 * Base class for overlay renderers. It keeps the host set through setOverlay and the bounds from
 * layout, draws through the subclass's drawContent only while visible, and asks the host to redraw
 * when visibility changes. Visibility starts false, so nothing draws until setVisible(true), and
 * touch is declined unless a subclass overrides it.
 */
package cn.quavitia.kxcamera.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class BaseOverlay implements RenderOverlay.Renderer {

    protected RenderOverlay overlayHost;
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    protected boolean visible;

    @Override
    public void setOverlay(RenderOverlay overlay) {
        this.overlayHost = overlay;
    }

    @SuppressLint("WrongCall")
    @Override
    public void draw(Canvas canvas) {
        if (visible) {
            drawContent(canvas);
        }
    }

    public abstract void drawContent(Canvas canvas);

    @Override
    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Derived from the last layout call, so it is zero before any layout.
     */
    public int getHeight() {
        return bottom - top;
    }

    public int getWidth() {
        return right - left;
    }

    @Override
    public boolean handlesTouch() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        this.invalidate();
    }

    protected void invalidate() {
        // Before setOverlay has been called the host is null, and the redraw request is dropped.
        if (overlayHost != null) {
            overlayHost.update();
        }
    }
}
