package com.fenvaro.lib.photos.editor;

/**
 * The editor's drawables under the names its tool rows use.
 */
public final class drawable {
    public static final int resetIcon = R.drawable.editor_background_reset;

    private drawable() {
    }
}
