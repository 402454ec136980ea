/*
 * A layer over the preview that lets Renderer objects draw and take touches. Renderers are kept in
 * the order added. Each one gets this overlay and is laid out to the full size: on add if the
 * overlay already has a width, and on every layout. Touches go first to the gesture handler, then
 * to renderers that take touches, then to the child views.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.quavitia.kxcamera.GestureHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the preview: draws its renderers (focus ring, zoom) and hands touches to the
 * gestures, or to a renderer that takes touches.
 */
public class RenderOverlay extends FrameLayout {

    /** Something drawn on the overlay. */
    public interface Renderer {
        void setOverlay(RenderOverlay overlay);

        void draw(Canvas canvas);

        void layout(int left, int top, int right, int bottom);

        boolean handlesTouch();

        boolean onTouchEvent(MotionEvent event);
    }

    private final List<Renderer> renderers = new ArrayList<>();
    private GestureHandler gestures;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the renderers would never be drawn.
        setWillNotDraw(false);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the width is 0, and onLayout sizes the renderer then.
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void setGestures(GestureHandler gestures) {
        this.gestures = gestures;
    }

    /** Redraws the renderers. */
    public void update() {
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The first taker wins, in this order: gestures, then touch renderers in add order, then
        // children.
        if (gestures != null && gestures.handleTouch(event)) {
            return true;
        }
        for (Renderer renderer : renderers) {
            if (renderer.handlesTouch() && renderer.onTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Renderer renderer : renderers) {
            // Renderers get local bounds from 0, not the parent's coordinates.
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Renderer renderer : renderers) {
            // onDraw runs before the children draw, so renderers appear beneath child views.
            renderer.draw(canvas);
        }
    }
}
