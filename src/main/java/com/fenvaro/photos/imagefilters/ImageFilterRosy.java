package com.fenvaro.photos.imagefilters;

import android.graphics.Color;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Gives the skin a rosy tint: each step below zero adds red and a little blue and takes some
 * green; a step above zero does the opposite.
 */
public class ImageFilterRosy extends PixelFilter {

    public static class RosyParams extends FilterParams {
    }

    private final float amount;

    public ImageFilterRosy(RosyParams params) {
        amount = -params.getStrength();
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = rgb(c, Color.red(c) + amount * 24, Color.green(c) - amount * 8, Color.blue(c) + amount * 6);
        }
    }
}
