package app.sticker.listener;

import app.data.model.StickerItem;

/**
 * Implemented by the activity that hosts the sticker panel: its gallery and camera buttons and the
 * sticker the user picks.
 */
public interface StickerActionListener {
    void onGalleryClick();

    void onCameraClick();

    void setPanelExpandListener(PanelExpandListener listener);

    void onStickerSelected(StickerItem item);
}
