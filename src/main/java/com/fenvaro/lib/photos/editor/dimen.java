package com.fenvaro.lib.photos.editor;

/**
 * The editor's dimensions under the names its panels use.
 */
public final class dimen {
    public static final int colorItemSize = R.dimen.editor_background_color_size;
    public static final int colorItemSpacing = R.dimen.editor_background_color_spacing;

    private dimen() {
    }
}
