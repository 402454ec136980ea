package com.fenvaro.lib.photos.editor;

/**
 * The editor's dimensions under the names its code uses.
 */
public final class DimenRes {
    public static final int crop_min_size = R.dimen.editor_crop_min_size;

    public static final int text_color_item_size = R.dimen.editor_text_color_item_size;
    private DimenRes() {
    }
}
