/*
 * Aliases editor drawable resource ids under short names. Each constant holds the same int as the
 * R.drawable entry it copies, so either name can be passed where a drawable id is expected.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's drawables under the names its tool rows use.
 */
public final class drawable {
    public static final int processReplace = R.drawable.editor_process_replace;
    public static final int processSwap = R.drawable.editor_process_swap;
    public static final int processFlipHorizontal = R.drawable.editor_process_flip_horizontal;
    public static final int processFlipVertical = R.drawable.editor_process_flip_vertical;
    public static final int processRotateLeft = R.drawable.editor_process_rotate_left;
    public static final int processRotateRight = R.drawable.editor_process_rotate_right;
    public static final int processZoomIn = R.drawable.editor_process_zoom_in;
    public static final int processZoomOut = R.drawable.editor_process_zoom_out;
    public static final int resetIcon = R.drawable.editor_background_reset;

    private drawable() {
    }
}
