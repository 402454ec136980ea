package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.fenvaro.photos.imagefilters.config.FilterConfig;

/**
 * A filter of the catalogue: a named colour matrix applied to every pixel.
 */
public class ColorMatrixFilter extends ImageFilter {
    private final String name;
    private final ColorMatrix matrix;

    public ColorMatrixFilter(String name, ColorMatrix matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /** A colour filter is built from its matrix alone. */
    public FilterConfig getConfig() {
        return new FilterConfig();
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
