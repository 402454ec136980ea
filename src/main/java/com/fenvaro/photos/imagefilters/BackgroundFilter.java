package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Puts the picture in the middle of a square of its long side, on a colour or on an image
 * (centre-cropped to the square). Without colour and image (the reset background) the picture
 * stays as it is.
 */
public class BackgroundFilter extends ImageFilter {
    private final int color;
    private final Bitmap image;

    public BackgroundFilter(int color, Bitmap image) {
        this.color = color;
        this.image = image;
    }

    /**
     * The reset background: the picture alone.
     */
    public static BackgroundFilter none() {
        return new BackgroundFilter(0, null);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        if (color == 0 && image == null) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int side = Math.max(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (image != null) {
            float scale = side / (float) Math.min(image.getWidth(), image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((side - image.getWidth() * scale) / 2f, (side - image.getHeight() * scale) / 2f);
            canvas.drawBitmap(image, matrix, paint);
        } else {
            canvas.drawColor(color);
        }
        canvas.drawBitmap(source, (side - source.getWidth()) / 2f, (side - source.getHeight()) / 2f, paint);
        return result;
    }
}
