/*
 * Moves each channel part of the way to 255. The constructor turns strength into that share, and
 * filter applies it to every pixel in place through rgb.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Color;

import com.fenvaro.photos.imagefilters.params.FilterParams;

/**
 * Lightens the picture towards white by strength percent (the panel gives 0..50).
 */
public class ImageFilterSkinWhiten extends PixelFilter {

    public static class SkinWhitenParams extends FilterParams {
    }

    private final float amount;

    public ImageFilterSkinWhiten(SkinWhitenParams params) {
        // A negative strength counts as 0. Strength 50 gives 0.5, so a channel of 100 becomes
        // 177.5 before rgb.
        amount = Math.max(0f, params.getStrength()) / 100f;
    }

    @Override
    protected void filter(int[] pixels, int w, int h) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = rgb(c, Color.red(c) + (255 - Color.red(c)) * amount,
                    Color.green(c) + (255 - Color.green(c)) * amount,
                    Color.blue(c) + (255 - Color.blue(c)) * amount);
        }
    }
}
