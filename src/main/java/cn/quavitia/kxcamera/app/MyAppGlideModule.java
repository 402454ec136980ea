package cn.quavitia.kxcamera.app;

/**
 * Empty subclass; all behaviour comes from the superclass.
 */
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
