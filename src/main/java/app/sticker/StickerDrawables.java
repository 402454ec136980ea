package app.sticker;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The sticker panel's drawables under the names its screens use.
 */
public final class StickerDrawables {
    public static final int sticker_placeholder = R.drawable.sticker_placeholder;
    public static final int ic_panel_expanded = R.drawable.sticker_ic_panel_expanded;
    public static final int ic_panel_collapsed = R.drawable.sticker_ic_panel_collapsed;

    private StickerDrawables() {
    }
}
