/*
 * Gives short names to the editor's string resource ids for the image process actions (replace,
 * swap, flip, rotate, zoom) and the zoom-limit messages. Each field just takes the value of its
 * R.string id, and the private constructor keeps the class from being instantiated.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's strings under the names its tool rows use.
 */
public final class string {
    public static final int processReplace = R.string.editor_process_replace;
    public static final int processSwap = R.string.editor_process_swap;
    public static final int processFlipHorizontal = R.string.editor_process_flip_horizontal;
    public static final int processFlipVertical = R.string.editor_process_flip_vertical;
    public static final int processRotateLeft = R.string.editor_process_rotate_left;
    public static final int processRotateRight = R.string.editor_process_rotate_right;
    public static final int processZoomIn = R.string.editor_process_zoom_in;
    public static final int processZoomOut = R.string.editor_process_zoom_out;
    public static final int zoomMaxReached = R.string.editor_zoom_max_reached;
    public static final int zoomMinReached = R.string.editor_zoom_min_reached;

    private string() {
    }
}
