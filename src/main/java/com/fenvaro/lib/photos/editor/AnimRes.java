package com.fenvaro.lib.photos.editor;

/**
 * The editor's animations under the names its code uses.
 */
public final class AnimRes {
    public static final int slideIn = R.anim.editor_slide_in;
    public static final int slideOut = R.anim.editor_slide_out;

    public static final int exitAnim = R.anim.editor_slide_out;

    private AnimRes() {
    }
}
