package com.fenvaro.lib.photos.editor;

/**
 * The editor's drawables under the names its code uses.
 */
public final class DrawableRes {
    public static final int ratio_item_background = com.fenvaro.lib.photos.editor.R.drawable.editor_ratio_item_background;
    public static final int ic_share_blue = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_blue;
    public static final int ic_share_red = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_red;
    public static final int ic_share_indigo = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_indigo;
    public static final int ic_share_pink = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_pink;
    public static final int ic_share_green = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_green;
    public static final int ic_share_lime = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_lime;
    public static final int ic_share_crimson = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_crimson;
    public static final int ic_share_more = com.fenvaro.lib.photos.editor.R.drawable.editor_ic_share_more;
    public static final int share_load_failed = com.fenvaro.lib.photos.editor.R.drawable.editor_share_load_failed;

    public static final int H = com.fenvaro.lib.photos.editor.R.drawable.editor_text_tab_text;
    public static final int G = com.fenvaro.lib.photos.editor.R.drawable.editor_text_tab_outline;
    public static final int F = com.fenvaro.lib.photos.editor.R.drawable.editor_text_tab_background;
    public static final int E = com.fenvaro.lib.photos.editor.R.drawable.editor_text_tab_shadow;
    // A field named R hides the class R in this file, so each id names it in full.
    public static final int R = com.fenvaro.lib.photos.editor.R.drawable.editor_text_style_glow;
    public static final int T = com.fenvaro.lib.photos.editor.R.drawable.editor_text_style_soft;
    public static final int S = com.fenvaro.lib.photos.editor.R.drawable.editor_text_style_hard;
    public static final int Q = com.fenvaro.lib.photos.editor.R.drawable.editor_text_style_long;
    public static final int P = com.fenvaro.lib.photos.editor.R.drawable.editor_text_style_lift;
    private DrawableRes() {
    }
}
