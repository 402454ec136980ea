/*
 * Holds one picture for saving and shrinks it so its longer side fits the longer side of the save
 * size. requestLayout must run before prepareFinalBitmap, or the limit stays 0 and nothing is
 * scaled. onSaveFinished drops the picture.
 */
package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;

/**
 * The save side's view of one picture: its longest side is brought down to the save size.
 */
public class ImageRenderer implements CollageView {
    private final SaveConfig saveConfig;
    private int maxSide;
    private Bitmap image;

    public ImageRenderer(SaveConfig saveConfig) {
        this.saveConfig = saveConfig;
    }

    @Override
    public void requestLayout() {
        SaveConfig.PhotoSize size = saveConfig.getSize();
        // Only the longer side matters, so a 1080 x 1920 size and a 1920 x 1080 size give the same
        // limit of 1920.
        maxSide = Math.max(size.getWidth(), size.getHeight());
    }

    @Override
    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public void prepareFinalBitmap() {
        if (image == null || maxSide <= 0) {
            return;
        }
        int side = Math.max(image.getWidth(), image.getHeight());
        if (side > maxSide) {
            // For example, 4000 x 3000 with a limit of 2000 gives a scale of 0.5 and a result of
            // 2000 x 1500, and pictures already within the limit are kept as they are.
            float scale = maxSide / (float) side;
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
    }

    @Override
    public Bitmap getFinalBitmap() {
        return image;
    }

    @Override
    public void onSaveFinished() {
        image = null;
    }
}
