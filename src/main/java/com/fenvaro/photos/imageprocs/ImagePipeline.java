package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an edit (a list of filters) over a picture, and builds the next edit from the last one.
 */
public final class ImagePipeline {

    private ImagePipeline() {
    }

    /**
     * Each filter works on the result of the one before; the source is never changed.
     */
    public static Bitmap render(Bitmap source, List<ImageFilter> filters) {
        Bitmap result = source;
        for (ImageFilter filter : filters) {
            Bitmap next = filter.apply(result);
            if (result != source) {
                result.recycle();
            }
            result = next;
        }
        return result;
    }

    /**
     * Puts several pictures into one: stacked one under the other at the first one's width, or
     * else in a square grid of square cells, each picture centre-cropped into its cell. One
     * picture is given back as it is.
     */
    public static Bitmap compose(List<Bitmap> pictures, boolean stacked) {
        if (pictures.size() == 1) {
            return pictures.get(0);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        if (stacked) {
            int width = pictures.get(0).getWidth();
            int height = 0;
            for (Bitmap picture : pictures) {
                height += Math.max(1, picture.getHeight() * width / picture.getWidth());
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float top = 0;
            for (Bitmap picture : pictures) {
                float scale = width / (float) picture.getWidth();
                matrix.setScale(scale, scale);
                matrix.postTranslate(0, top);
                canvas.drawBitmap(picture, matrix, paint);
                top += Math.max(1, picture.getHeight() * width / picture.getWidth());
            }
            return result;
        }
        int columns = (int) Math.ceil(Math.sqrt(pictures.size()));
        int rows = (pictures.size() + columns - 1) / columns;
        int cell = Integer.MAX_VALUE;
        for (Bitmap picture : pictures) {
            cell = Math.min(cell, Math.min(picture.getWidth(), picture.getHeight()));
        }
        Bitmap result = Bitmap.createBitmap(columns * cell, rows * cell, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < pictures.size(); i++) {
            Bitmap picture = pictures.get(i);
            float scale = cell / (float) Math.min(picture.getWidth(), picture.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((i % columns) * cell - (picture.getWidth() * scale - cell) / 2f,
                    (i / columns) * cell - (picture.getHeight() * scale - cell) / 2f);
            canvas.save();
            canvas.clipRect((i % columns) * cell, (i / columns) * cell, (i % columns + 1) * cell, (i / columns + 1) * cell);
            canvas.drawBitmap(picture, matrix, paint);
            canvas.restore();
        }
        return result;
    }

    /**
     * A new filter takes the place of an earlier one of its kind (a second crop replaces the
     * first, a second colour filter the first) and goes last.
     */
    public static List<ImageFilter> withFilter(List<ImageFilter> filters, ImageFilter filter) {
        List<ImageFilter> result = new ArrayList<>();
        for (ImageFilter f : filters) {
            if (f.getClass() != filter.getClass()) {
                result.add(f);
            }
        }
        result.add(filter);
        return result;
    }
}
