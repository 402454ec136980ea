/*
 * Aliases view ids from the editor's layouts under short names, and each constant equals its R.id
 * value, so findViewById finds the same view with either name. All but processRecycler point at
 * ids of the background panel.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's view ids under the names its tool rows use.
 */
public final class id {
    public static final int processRecycler = R.id.process_recycler;
    public static final int cancelButton = R.id.background_cancel;
    public static final int confirmButton = R.id.background_confirm;
    public static final int colorToggle = R.id.background_color_toggle;
    public static final int resetToggle = R.id.background_reset_toggle;
    public static final int tabLayout = R.id.background_tab_layout;
    public static final int viewPager = R.id.background_pager;
    public static final int colorRecycler = R.id.background_color_list;
    public static final int toolbarLayout = R.id.background_toolbar;
    public static final int titleText = R.id.background_title;
    public static final int tabIcon = R.id.background_tab_icon;
    public static final int tabIndicator = R.id.background_tab_indicator;
    public static final int galleryButton = R.id.background_gallery;

    private id() {
    }
}
