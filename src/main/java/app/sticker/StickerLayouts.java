/*
 * Gives the sticker panel's layout resources short constant names; StickerGroupAdapter inflates
 * item_sticker and StickerCategoryAdapter item_sticker_category from here.
 */
package app.sticker;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The sticker panel's layouts under the names its screens use.
 */
public final class StickerLayouts {
    /**
     * Each constant keeps the layout resource's name unchanged.
     */
    public static final int fragment_sticker_main = R.layout.fragment_sticker_main;
    public static final int item_sticker_tab = R.layout.item_sticker_tab;
    public static final int fragment_sticker_group = R.layout.fragment_sticker_group;
    public static final int item_sticker = R.layout.item_sticker;
    public static final int fragment_sticker_home = R.layout.fragment_sticker_home;
    public static final int fragment_sticker_home_alternate = R.layout.fragment_sticker_home_alternate;
    public static final int item_sticker_category = R.layout.item_sticker_category;
    public static final int dialog_update = R.layout.dialog_update;
    public static final int activity_sticker_shop = R.layout.activity_sticker_shop;

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private StickerLayouts() {
    }
}
