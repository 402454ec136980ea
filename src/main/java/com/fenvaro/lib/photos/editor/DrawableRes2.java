package com.fenvaro.lib.photos.editor;

/**
 * More of the editor's drawables under the names its code uses.
 */
public final class DrawableRes2 {
    public static final int share_placeholder = R.drawable.editor_share_placeholder;

    private DrawableRes2() {
    }
}
