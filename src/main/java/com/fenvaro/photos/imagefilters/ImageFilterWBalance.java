package com.fenvaro.photos.imagefilters;

import android.graphics.Color;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * White balance from a picked point: the colour there should be grey, so each channel is scaled
 * by the point's mean over its own value.
 */
public class ImageFilterWBalance extends PixelFilter {

    public static class Params extends FilterParams {
        private int color = Color.GRAY;

        /**
         * The colour of the picture at the picked point.
         */
        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private final float red;
    private final float green;
    private final float blue;

    public ImageFilterWBalance(Params params) {
        int c = params.getColor();
        float mean = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3f;
        red = mean / Math.max(1, Color.red(c));
        green = mean / Math.max(1, Color.green(c));
        blue = mean / Math.max(1, Color.blue(c));
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = rgb(c, Color.red(c) * red, Color.green(c) * green, Color.blue(c) * blue);
        }
    }
}
