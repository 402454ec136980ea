package com.fenvaro.photos.imagefilters;

import android.graphics.Color;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Darkens the picture towards its corners; the progress (0..100) is how dark the corners get, in
 * percent. The centre stays as it is.
 */
public class VignetteFilter extends PixelFilter {

    public static class VignetteParams extends FilterParams {
    }

    private final int progress;

    public VignetteFilter(VignetteParams params) {
        progress = Math.max(0, Math.min(100, params.getProgress()));
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        float corner = (float) Math.hypot(w / 2f, h / 2f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.hypot(x - w / 2f, y - h / 2f) / corner;
                float shade = 1f - progress / 100f * d * d;
                int c = pixels[y * w + x];
                pixels[y * w + x] = rgb(c, Color.red(c) * shade, Color.green(c) * shade, Color.blue(c) * shade);
            }
        }
    }
}
