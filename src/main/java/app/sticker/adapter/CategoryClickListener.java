package app.sticker.adapter;

import app.data.model.StickerInfo;

/**
 * Told which sticker category was tapped in the shop.
 */
public interface CategoryClickListener {
    void onCategoryClick(StickerInfo category);
}
