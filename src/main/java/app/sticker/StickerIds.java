/*
 * Gives the view ids of the sticker panel's screens short constant names, so its classes look
 * views up through this one class.
 */
package app.sticker;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The sticker panel's view ids under the names its screens use.
 */
public final class StickerIds {
    /**
     * Each constant carries the same name as its resource id, so a search by either name finds
     * both.
     */
    public static final int sticker_shop_button = R.id.sticker_shop_button;
    public static final int gallery_button = R.id.gallery_button;
    public static final int camera_button = R.id.camera_button;
    public static final int header_layout = R.id.header_layout;
    public static final int title_text = R.id.title_text;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int sticker_tab_list = R.id.sticker_tab_list;
    public static final int toggle_button = R.id.toggle_button;
    public static final int sticker_pager = R.id.sticker_pager;
    public static final int tab_image = R.id.tab_image;
    public static final int tab_background = R.id.tab_background;
    public static final int tab_select_button = R.id.tab_select_button;
    public static final int sticker_grid = R.id.sticker_grid;
    /**
     * The cell image that StickerGroupAdapter loads each sticker into.
     */
    public static final int sticker_image = R.id.sticker_image;
    public static final int category_list = R.id.category_list;
    /**
     * category_icon and category_name are the two views StickerCategoryAdapter fills for each
     * category row.
     */
    public static final int category_icon = R.id.category_icon;
    public static final int category_name = R.id.category_name;
    public static final int toolbar = R.id.toolbar;
    public static final int empty_message = R.id.empty_message;
    public static final int dialog_icon = R.id.dialog_icon;
    public static final int dialog_close = R.id.dialog_close;
    public static final int dialog_action = R.id.dialog_action;
    public static final int shop_container = R.id.shop_container;

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private StickerIds() {
    }
}
