/*
 * Gives the sticker panel's colour resources short constant names; each field holds a resource id,
 * not a colour value.
 */
package app.sticker;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The sticker panel's colours under the names its screens use.
 */
public final class StickerColors {
    public static final int tab_background = R.color.sticker_tab_background;
    public static final int tab_background_selected = R.color.sticker_tab_background_selected;
    public static final int themed_panel_background = R.color.sticker_themed_panel_background;
    public static final int themed_tab_background = R.color.sticker_themed_tab_background;

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private StickerColors() {
    }
}
