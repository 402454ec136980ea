package com.fenvaro.photos.imagefilters;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Focus blur: the picture stays sharp round its centre (radial: a circle, linear: a band across
 * the middle, its half width a third of the shorter side) and blurs outside, fading over half
 * that width. The progress (0..100) sets how strong the blur is.
 */
public class FocusFilter extends PixelFilter {
    public static final int RADIAL = 0;
    public static final int LINEAR = 1;

    public static class FocusParams extends FilterParams {
        private int focusType = RADIAL;

        public int getFocusType() {
            return focusType;
        }

        public void setFocusType(int focusType) {
            this.focusType = focusType;
        }
    }

    private final int progress;
    private final int focusType;

    public FocusFilter(FocusParams params) {
        progress = Math.max(0, Math.min(100, params.getProgress()));
        focusType = params.getFocusType();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        if (progress == 0) {
            return;
        }
        int radius = 1 + progress * Math.max(w, h) / 1000;
        float[][] blurred = new float[3][];
        for (int k = 0; k < 3; k++) {
            blurred[k] = boxMean(boxMean(channel(pixels, 16 - 8 * k), w, h, radius), w, h, radius);
        }
        float focus = Math.min(w, h) / 3f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float distance = focusType == LINEAR ? Math.abs(y - h / 2f)
                        : (float) Math.hypot(x - w / 2f, y - h / 2f);
                float mask = Math.max(0f, Math.min(1f, (distance - focus) / (focus / 2f)));
                int i = y * w + x;
                int c = pixels[i];
                pixels[i] = rgb(c, mix((c >> 16) & 0xFF, blurred[0][i], mask),
                        mix((c >> 8) & 0xFF, blurred[1][i], mask), mix(c & 0xFF, blurred[2][i], mask));
            }
        }
    }

    private static float mix(float sharp, float blur, float mask) {
        return sharp + (blur - sharp) * mask;
    }
}
