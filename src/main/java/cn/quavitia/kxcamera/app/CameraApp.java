/*
 * Application entry point that sets up the app's shared libraries once per process.
 * attachBaseContext installs MultiDex. onCreate then initializes off-screen rendering and camera
 * utilities, publishes the application context through a static accessor, starts the photo editor,
 * registers EditorLauncher and GalleryPicker with the gallery and picker libraries, and prepares
 * the sticker shop. The class also supplies a WorkManager configuration and fixed ad settings with
 * test mode off.
 */
package cn.quavitia.kxcamera.app;

import android.content.Context;

import cn.quavitia.kxcamera.util.CameraUtil;

import com.fenvaro.cfilters.OffScreenRender;
import com.fenvaro.lib.photos.stickershop.prepare.StickerShopPreparer;
import com.google.ads.consent.DebugGeography;

import app.sticker.picker.PickerRegistry;

import lib.media.photos.gallery.common.util.GalleryCallbackHelper;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class CameraApp extends AbstractApplication implements androidx.work.Configuration.Provider {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        androidx.work.Configuration.Builder builder = new androidx.work.Configuration.Builder();
        // 6 is android.util.Log.ERROR, so WorkManager logs only errors and above.
        builder.setMinimumLoggingLevel(6);
        return builder.build();
    }

    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public DebugGeography getDebugGeography() {
        return null;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public String[] getTestDeviceIds() {
        return new String[0];
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OffScreenRender.initialize();
        CameraUtil.initialize(this);
        Context context = getApplicationContext();
        appContext = context;

        com.fenvaro.lib.photos.editor.PhotoEditorLauncher.init(this);
        GalleryCallbackHelper.setWelneNorCallback(new EditorLauncher());
        PickerRegistry.setFactory(new GalleryPicker());
        StickerShopPreparer.getInstance(this).prepare();
    }
}
