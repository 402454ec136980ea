package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The editor model behind the editor view: its layer stack, its bounds and whether it takes
 * gestures. render draws the visible layers in stack order.
 */
public abstract class BaseEditor {
    protected final Context context;
    private final LayerStack layerStack = new LayerStack();
    private boolean active = true;

    public BaseEditor(Context context) {
        this.context = context;
    }

    public abstract void updateBounds(boolean changed, float left, float top, float right, float bottom, boolean flag);

    public abstract void updateRects(RectF crop, RectF original, RectF display, boolean flag);

    public LayerStack getLayerStack() {
        return layerStack;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void render(Canvas canvas) {
        for (Layer layer : layerStack) {
            if (layer.isEnabled()) {
                layer.draw(canvas);
            }
        }
    }
}
