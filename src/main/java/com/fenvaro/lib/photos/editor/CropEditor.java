/*
 * Holds the crop, original and display rectangles that an editor works on. Each starts as its own
 * copy of CropDefaults.DEFAULT_RECT, so changing one never changes the shared default. Any
 * accepted change marks the editor as modified, and subclasses learn of changes through the two
 * abstract hooks, which fire only when new values differ. The edit mode is read from the host
 * once, at construction, and is not read again.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.photos.imageprocs.BaseEditor;
import com.fenvaro.photos.imageprocs.crop.CropDefaults;

public abstract class CropEditor extends BaseEditor {
    private EditorHost.EditMode mode;
    private EditorHost host;
    protected RectF cropRect;
    protected RectF originalRect;
    protected RectF displayRect;
    private boolean modified;

    public CropEditor(Context context, EditorHost host) {
        super(context);
        this.cropRect = new RectF(CropDefaults.DEFAULT_RECT);
        this.originalRect = new RectF(CropDefaults.DEFAULT_RECT);
        this.displayRect = new RectF(CropDefaults.DEFAULT_RECT);
        this.host = host;
        this.modified = false;
        if (host != null) {
            this.mode = host.getEditMode();
        }
    }

    /**
     * Called from updateBounds before cropRect is overwritten, so an implementation can still read
     * the old bounds from cropRect.
     */
    protected abstract void onBoundsChanged(float left, float top, float right, float bottom, boolean flag);

    protected abstract void onRectsChanged(RectF cropRect, RectF originalRect, RectF displayRect, boolean flag);

    @Override
    public final void updateBounds(boolean changed, float left, float top, float right, float bottom, boolean flag) {
        // Exact float comparison on every edge, so a call with identical bounds changes nothing
        // and leaves modified as it was.
        if (this.cropRect.left != left || this.cropRect.top != top || this.cropRect.right != right || this.cropRect.bottom != bottom) {
            this.onBoundsChanged(left, top, right, bottom, flag);
            this.modified = true;
            this.cropRect.set(left, top, right, bottom);
        }

    }

    @Override
    public void updateRects(RectF crop, RectF original, RectF display, boolean flag) {
        // A change only to original is ignored. The original rectangle is stored only when crop or
        // display also differ.
        boolean unchanged = this.cropRect.equals(crop) && this.displayRect.equals(display);
        if (!unchanged) {
            this.modified = true;
            this.cropRect.set(crop);
            this.originalRect.set(original);
            this.displayRect.set(display);
            // Unlike onBoundsChanged, this hook runs after the fields are set, so they already
            // hold the new values.
            this.onRectsChanged(crop, original, display, flag);
        }

    }

    public EditorHost getHost() {
        return this.host;
    }

    public final int getCropHeight() {
        float height = this.cropRect.height();
        // The cast truncates toward zero: a height of 99.7 gives 99.
        return (int)height;
    }

    public EditorHost.EditMode getMode() {
        return this.mode;
    }

    public final int getCropWidth() {
        float width = this.cropRect.width();
        return (int)width;
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * Only the host reference is dropped. The mode read at construction stays available through
     * getMode.
     */
    public void detachHost() {
        if (this.host != null) {
            this.host = null;
        }

    }
}
