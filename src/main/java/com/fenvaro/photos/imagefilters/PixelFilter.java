package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A filter that works on the picture's pixels as ARGB ints.
 */
public abstract class PixelFilter extends ImageFilter {

    /**
     * Changes the pixels (row by row, width w, height h) in place.
     */
    protected abstract void filter(int[] pixels, int w, int h);

    @Override
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        filter(pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }

    static int rgb(int alphaOf, float r, float g, float b) {
        return Color.argb(Color.alpha(alphaOf), clamp(r), clamp(g), clamp(b));
    }

    /**
     * The mean of each w x h box of radius r round each value (the box is cut at the edges),
     * from an integral image.
     */
    static float[] boxMean(float[] values, int w, int h, int r) {
        double[] sum = new double[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            double row = 0;
            for (int x = 0; x < w; x++) {
                row += values[y * w + x];
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        float[] mean = new float[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r);
            int y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r);
                int x1 = Math.min(w, x + r + 1);
                double total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                mean[y * w + x] = (float) (total / ((x1 - x0) * (y1 - y0)));
            }
        }
        return mean;
    }

    /**
     * One colour channel (shift 16 red, 8 green, 0 blue) as floats.
     */
    static float[] channel(int[] pixels, int shift) {
        float[] values = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            values[i] = (pixels[i] >> shift) & 0xFF;
        }
        return values;
    }
}
