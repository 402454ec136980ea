package com.fenvaro.lib.photos.stickershop.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.sticker.StickerIds;
import app.sticker.StickerLayouts;
import app.sticker.ui.StickerHomeFragment;

/**
 * The sticker shop: the list of sticker categories (StickerHomeFragment); its tool bar's back
 * arrow closes it.
 */
public class StickerShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StickerLayouts.activity_sticker_shop);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(StickerIds.shop_container, StickerHomeFragment.newInstance(0))
                    .commit();
        }
    }
}
