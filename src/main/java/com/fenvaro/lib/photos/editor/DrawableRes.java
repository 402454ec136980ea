/*
 * Aliases for the editor's drawable resource ids: share-target icons, and the tab and style images
 * of the text panel. The holder has no instances.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's drawables under the names its code uses.
 */
public final class DrawableRes {
    /**
     * Background of an item in the crop ratio list.
     */
    public static final int ratio_item_background = R.drawable.editor_ratio_item_background;
    /**
     * Share-target icons in seven colours plus a 'more' icon; the colour suffixes match the
     * share_label_ and share_package_ strings in StringRes.
     */
    public static final int ic_share_blue = R.drawable.editor_ic_share_blue;
    public static final int ic_share_red = R.drawable.editor_ic_share_red;
    public static final int ic_share_indigo = R.drawable.editor_ic_share_indigo;
    public static final int ic_share_pink = R.drawable.editor_ic_share_pink;
    public static final int ic_share_green = R.drawable.editor_ic_share_green;
    public static final int ic_share_lime = R.drawable.editor_ic_share_lime;
    public static final int ic_share_crimson = R.drawable.editor_ic_share_crimson;
    public static final int ic_share_more = R.drawable.editor_ic_share_more;
    /**
     * Share image for a failed load, going by its resource name.
     */
    public static final int share_load_failed = R.drawable.editor_share_load_failed;

    /**
     * Tab icons of the text panel: text, outline, background and shadow.
     */
    public static final int text_tab_text = R.drawable.editor_text_tab_text;
    public static final int text_tab_outline = R.drawable.editor_text_tab_outline;
    public static final int text_tab_background = R.drawable.editor_text_tab_background;
    public static final int text_tab_shadow = R.drawable.editor_text_tab_shadow;
    /**
     * Preview images of the five text styles.
     */
    public static final int text_style_glow = R.drawable.editor_text_style_glow;
    public static final int text_style_soft = R.drawable.editor_text_style_soft;
    public static final int text_style_hard = R.drawable.editor_text_style_hard;
    public static final int text_style_long = R.drawable.editor_text_style_long;
    public static final int text_style_lift = R.drawable.editor_text_style_lift;
    private DrawableRes() {
    }
}
