package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;

/**
 * The filter panel with a thumbnail of the picture under each filter.
 */
public class FilterPreviewFragment extends FilterFragment {
    private static final int THUMB_SIZE = 160;
    private Bitmap small;
    private final Bitmap[] thumbs = new Bitmap[filters().size()];

    /**
     * The picture the thumbnails are made from; call before the panel is shown.
     */
    public void setBitmap(Bitmap bitmap) {
        float scale = Math.min(1f, THUMB_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    protected Bitmap thumbnail(int position) {
        if (small == null) {
            return null;
        }
        if (thumbs[position] == null) {
            thumbs[position] = filters().get(position).apply(small);
        }
        return thumbs[position];
    }
}
