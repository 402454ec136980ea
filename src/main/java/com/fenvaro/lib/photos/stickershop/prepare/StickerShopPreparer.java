package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import java.io.File;

/**
 * Gets the sticker shop ready when the app starts: the folder its downloaded sticker groups go
 * to is made once per process.
 */
public class StickerShopPreparer {
    private static StickerShopPreparer instance;
    private final Context context;
    private boolean prepared;

    private StickerShopPreparer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StickerShopPreparer getInstance(Context context) {
        if (instance == null) {
            instance = new StickerShopPreparer(context);
        }
        return instance;
    }

    public synchronized void prepare() {
        if (!prepared) {
            File shopDir = new File(context.getFilesDir(), "sticker_shop");
            prepared = shopDir.isDirectory() || shopDir.mkdirs();
        }
    }
}
