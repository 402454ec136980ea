package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

/**
 * One step of an edit: it makes a new bitmap from its input and leaves the input as it is.
 */
public abstract class ImageFilter {

    public abstract Bitmap apply(Bitmap source);
}
