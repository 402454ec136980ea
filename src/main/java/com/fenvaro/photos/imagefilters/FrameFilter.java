package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A frame of one colour round the picture, its width a share (in hundredths) of the picture's
 * short side; the picture grows by the frame and is not covered.
 */
public class FrameFilter extends ImageFilter {
    private final int width;
    private final int color;

    public FrameFilter(int width, int color) {
        this.width = width;
        this.color = color;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int border = Math.round(Math.min(source.getWidth(), source.getHeight()) * width / 100f);
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * border, source.getHeight() + 2 * border,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(source, border, border, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
