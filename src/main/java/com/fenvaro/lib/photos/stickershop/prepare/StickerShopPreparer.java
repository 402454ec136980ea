package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Gets the sticker shop ready at app start: the folder that downloaded sticker packs go to.
 */
public class StickerShopPreparer {
    private static StickerShopPreparer instance;

    private final Context context;

    public static synchronized StickerShopPreparer getInstance(Context context) {
        if (instance == null) {
            instance = new StickerShopPreparer(context.getApplicationContext());
        }
        return instance;
    }

    private StickerShopPreparer(Context context) {
        this.context = context;
    }

    public void prepare() {
        File folder = new File(context.getFilesDir(), "stickers");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w("StickerShopPreparer", "Cannot create " + folder);
        }
    }
}
