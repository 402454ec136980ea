package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.callback.EditorHost;

/**
 * The editor model of the activity: the crop model with its layer stack. A change of bounds or
 * rects is passed to the editor view, which draws again.
 */
public class EditorEngine extends CropEditor {

    public EditorEngine(Context context, EditorHost host) {
        super(context, host);
    }

    @Override
    protected void onBoundsChanged(float left, float top, float right, float bottom, boolean flag) {
        invalidateHost();
    }

    @Override
    protected void onRectsChanged(RectF cropRect, RectF originalRect, RectF displayRect, boolean flag) {
        invalidateHost();
    }

    private void invalidateHost() {
        EditorHost host = getHost();
        if (host != null && host.getEditorView() != null) {
            host.getEditorView().invalidate();
        }
    }
}
