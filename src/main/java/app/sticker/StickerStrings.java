package app.sticker;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The sticker panel's strings under the names its screens use.
 */
public final class StickerStrings {
    public static final int sticker_home_title = R.string.sticker_home_title;

    private StickerStrings() {
    }
}
