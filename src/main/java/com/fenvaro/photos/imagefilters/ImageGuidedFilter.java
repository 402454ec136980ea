package com.fenvaro.photos.imagefilters;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Smooths the skin and keeps the edges: the guided filter with each colour channel as its own
 * guide. The strength (0..100) sets the window radius and how large a variation counts as
 * detail to smooth away; 0 leaves the picture as it is.
 */
public class ImageGuidedFilter extends PixelFilter {

    public static class GuidedParams extends FilterParams {
    }

    private final float strength;

    public ImageGuidedFilter(GuidedParams params) {
        strength = Math.max(0f, Math.min(100f, params.getStrength()));
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        if (strength <= 0) {
            return;
        }
        int radius = 1 + Math.round(strength / 20f);
        float eps = (float) Math.pow(strength * 0.4f, 2);
        float[][] out = new float[3][];
        for (int k = 0; k < 3; k++) {
            float[] guide = channel(pixels, 16 - 8 * k);
            float[] square = new float[guide.length];
            for (int i = 0; i < guide.length; i++) {
                square[i] = guide[i] * guide[i];
            }
            float[] mean = boxMean(guide, w, h, radius);
            float[] meanSquare = boxMean(square, w, h, radius);
            float[] a = new float[guide.length];
            float[] b = new float[guide.length];
            for (int i = 0; i < guide.length; i++) {
                float variance = meanSquare[i] - mean[i] * mean[i];
                a[i] = variance / (variance + eps);
                b[i] = mean[i] - a[i] * mean[i];
            }
            float[] meanA = boxMean(a, w, h, radius);
            float[] meanB = boxMean(b, w, h, radius);
            out[k] = new float[guide.length];
            for (int i = 0; i < guide.length; i++) {
                out[k][i] = meanA[i] * guide[i] + meanB[i];
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = rgb(pixels[i], out[0][i], out[1][i], out[2][i]);
        }
    }
}
