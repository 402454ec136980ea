package com.fenvaro.photos.imageprocs.crop;

import android.graphics.RectF;

public final class CropDefaults {
    /**
     * The whole picture, in coordinates relative to its size.
     */
    public static final RectF DEFAULT_RECT = new RectF(0f, 0f, 1f, 1f);

    private CropDefaults() {
    }
}
