/*
 * Builds filter effects away from the caller's thread. One shared instance owns a single-thread
 * executor, so each create request becomes a queued task that runs after the ones before it. A
 * task builds a FilterEffect in one of two ways: from an effect type plus an asset manager, or
 * from a lookup-table image decoded into ARGB_8888 pixels. It passes the effect to the listener's
 * onFrame. If a lookup table has the wrong size or fails to decode, it calls onDone instead. Both
 * callbacks run on the executor's worker thread, not on the thread that made the request.
 */
package com.fenvaro.cfilters;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class handles time-costly use case of loading effect.
 */
public class EffectFactory {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one queue.
     */
    private static final EffectFactory instance = new EffectFactory();
    /**
     * With a single worker, tasks run strictly one at a time in submission order, so a slow decode
     * delays every later request.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private EffectFactory() {
    }

    public static EffectFactory getInstance() {
        return instance;
    }

    /**
     * Returns at once. The effect is built later on the worker thread and arrives only through the
     * listener.
     */
    public void createFromAssets(int type, AssetManager am, FrameListener listener) {
        executor.submit(new CreateTask(type, am, listener));
    }

    /**
     * The resource is decoded and its size checked on the worker thread; the outcome arrives as
     * onFrame or onDone.
     */
    public void createFromResources(int resId, Resources resources, FrameListener listener) {
        executor.submit(new CreateTask(resId, resources, listener));
    }

    /**
     * Holds the arguments of one create request. sourceKind, fixed by the constructor, picks which
     * branch of run executes, and only the fields for that kind are filled.
     */
    private static class CreateTask implements Runnable {
        private static final String TAG = "CEffectFactory";

        private static final int SRC_KIND_ASSETS = 1;
        private static final int SRC_KIND_CONTENT = 2;
        private static final int SRC_KIND_FILE = 3;
        private static final int SRC_KIND_RESOURCE = 4;
        private final int sourceKind;
        /**
         * Held weakly so a queued task does not keep the listener alive. If the listener is
         * collected before the task runs, the work is still done but nothing is delivered.
         */
        private final WeakReference<FrameListener> listenerRef;
        private ContentResolver resolver;
        private Uri uri;
        private String path;
        private Resources resources;
        private int type;
        /**
         * If the asset manager has been collected by the time run executes, get returns null and
         * that null is what FilterEffect receives.
         */
        private WeakReference<AssetManager> assetsRef;
        private int resId;

        public CreateTask(int type, AssetManager am, FrameListener listener) {
            this.type = type;
            this.assetsRef = new WeakReference<>(am);
            listenerRef = new WeakReference<FrameListener>(listener);
            sourceKind = SRC_KIND_ASSETS;
        }

        public CreateTask(int resId, Resources resources, FrameListener listener) {
            this.listenerRef = new WeakReference<FrameListener>(listener);
            this.resId = resId;
            this.resources = resources;
            sourceKind = SRC_KIND_RESOURCE;
        }

        @Override
        public void run() {
            // Read once at the start, so the same listener (or null) is used for the whole task.
            FrameListener listener = listenerRef.get();
            if (sourceKind == SRC_KIND_ASSETS) {
                // The effect is constructed even when no listener remains to receive it.
                FilterEffect effect = new FilterEffect(type, assetsRef.get());
                if (listener != null) {
                    listener.onFrame(effect);
                }
            } else if (sourceKind == SRC_KIND_FILE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // a wrongly sized table is rejected before a full decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                if (!isValidLutSize(options.outWidth, options.outHeight)) {
                    Log.e(TAG, "The size of the lookup table must be 256x16||512x512.");
                    if (listener != null) {
                        listener.onDone();
                    }
                    return;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    // Four bytes per ARGB_8888 pixel: a 512x512 table needs 1,048,576 bytes and a
                    // 256x16 table needs 16,384 bytes, exactly what copyPixelsToBuffer writes.
                    ByteBuffer buffer = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);
                    bitmap.copyPixelsToBuffer(buffer);
                    FilterEffect effect = new FilterEffect(buffer.array(), options.outWidth, options.outHeight);
                    if (listener != null) {
                        listener.onFrame(effect);
                    }
                    // The pixels now live in the buffer's array, so the bitmap can be freed once
                    // the listener has the effect.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return;
                } else if (listener != null) {
                    listener.onDone();
                }
            } else if (sourceKind == SRC_KIND_RESOURCE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Also set for the bounds pass, so the size checked here is the resource's own
                // pixel size, the same size the second decode produces.
                options.inScaled = false;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, resId, options);
                if (!isValidLutSize(options.outWidth, options.outHeight)) {
                    Log.e(TAG, "The size of the lookup table must be 256x16||512x512.");
                    if (listener != null) {
                        listener.onDone();
                    }
                    return;
                }
                // The inScaled option of BitmapFactory.decodeResource is true by default, which will change the exact size of the pixels.
                options.inJustDecodeBounds = false;
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
                if (bitmap != null) {
                    ByteBuffer buffer = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);
                    bitmap.copyPixelsToBuffer(buffer);
                    FilterEffect effect = new FilterEffect(buffer.array(), options.outWidth, options.outHeight);
                    if (listener != null) {
                        listener.onFrame(effect);
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return;
                } else if (listener != null) {
                    listener.onDone();
                }
            } else if (sourceKind == SRC_KIND_CONTENT) {
                // Try-with-resources closes the stream on every exit, including the early returns
                // inside the block.
                try (InputStream input = resolver.openInputStream(uri)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input);
                    if (!isValidLutSize(options.outWidth, options.outHeight)) {
                        Log.e(TAG, "The size of the lookup table must be 256x16||512x512.");
                        if (listener != null) {
                            listener.onDone();
                        }
                        return;
                    }
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap != null) {
                        ByteBuffer buffer = ByteBuffer.allocate(options.outWidth * options.outHeight * 4);
                        bitmap.copyPixelsToBuffer(buffer);
                        FilterEffect effect = new FilterEffect(buffer.array(), options.outWidth, options.outHeight);
                        if (listener != null) {
                            listener.onFrame(effect);
                        }
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return;
                    } else if (listener != null) {
                        listener.onDone();
                    }
                } catch (IOException e) {
                    // A stream that cannot be opened or read ends the request with onDone, like a
                    // size or decode failure.
                    Log.e(TAG, "Create CEffect failed by IOException.");
                    if (listener != null) {
                        listener.onDone();
                    }
                }
            }
        }

        /**
         * Accepts only two exact shapes, because && binds tighter than ||. For example, 16x256 is
         * rejected: width and height are not interchangeable.
         */
        private boolean isValidLutSize(int width, int height) {
            return width == 256 && height == 16 || width == 512 && height == 512;
        }
    }
}
