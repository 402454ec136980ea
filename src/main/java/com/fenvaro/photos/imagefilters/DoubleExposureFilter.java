/*
 * Blends a second picture over a copy of the input in screen mode. The constructor takes the
 * picture and a clamped progress from Params. apply scales that picture to cover the input,
 * centres it, and draws it once at an alpha set by the progress.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Double exposure: a second picture, scaled to cover the picture and centred, laid over it in
 * screen blending; the progress (0..100) is how much of it shows, in percent.
 */
public class DoubleExposureFilter extends ImageFilter {

    public static class Params extends FilterParams {
        private Bitmap picture;

        public Bitmap getPicture() {
            return picture;
        }

        public void setPicture(Bitmap picture) {
            this.picture = picture;
        }
    }

    private final Bitmap picture;
    private final int progress;

    public DoubleExposureFilter(Params params) {
        picture = params.getPicture();
        // Progress outside 0..100 is clamped; for example, 130 becomes 100.
        progress = Math.max(0, Math.min(100, params.getProgress()));
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // A mutable copy is taken, so the source stays as it is and the Canvas can draw into the
        // result.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // The larger ratio makes the picture cover both sides. A 400x200 input over a 100x100
        // picture gives scale 4, so the picture becomes 400x400, and the translate moves it up 100
        // to centre it.
        float scale = Math.max(result.getWidth() / (float) picture.getWidth(), result.getHeight() / (float) picture.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((result.getWidth() - picture.getWidth() * scale) / 2f,
                (result.getHeight() - picture.getHeight() * scale) / 2f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Integer division: progress 50 gives alpha 50*255/100 = 127.
        paint.setAlpha(progress * 255 / 100);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(result).drawBitmap(picture, matrix, paint);
        return result;
    }
}
