package com.fenvaro.lib.photos.editor;

/**
 * The editor's drawables under the names its code uses.
 */
public final class DrawableRes {
    public static final int ratio_item_background = R.drawable.editor_ratio_item_background;

    private DrawableRes() {
    }
}
