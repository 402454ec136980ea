package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
<<<<<<< HEAD
import android.util.Log;
=======
>>>>>>> main

import java.io.File;

/**
<<<<<<< HEAD
 * Gets the sticker shop ready at app start: the folder that downloaded sticker packs go to.
 */
public class StickerShopPreparer {
    private static StickerShopPreparer instance;

    private final Context context;

    public static synchronized StickerShopPreparer getInstance(Context context) {
        if (instance == null) {
            instance = new StickerShopPreparer(context.getApplicationContext());
=======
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
>>>>>>> main
        }
        return instance;
    }

<<<<<<< HEAD
    private StickerShopPreparer(Context context) {
        this.context = context;
    }

    public void prepare() {
        File folder = new File(context.getFilesDir(), "stickers");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w("StickerShopPreparer", "Cannot create " + folder);
=======
    public synchronized void prepare() {
        if (!prepared) {
            File shopDir = new File(context.getFilesDir(), "sticker_shop");
            prepared = shopDir.isDirectory() || shopDir.mkdirs();
>>>>>>> main
        }
    }
}
