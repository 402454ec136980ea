package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Somewhere an editor's content is shown or rendered: it hears the editor's rect changes and can
 * give the rendered picture.
 */
public interface EditorShow<E> {
    void release();

    void onEditorInvalid();

    void onRectChanged(RectF crop, RectF bounds, boolean center);

    Bitmap getFinalBitmap();

    void requestLayout();
}
