// Stand-in for the missing native filter library (the JNI bridge of com.fenvaro.cfilters). It keeps each effect's and
// each off-screen renderer's state by handle and answers as the library would, but it draws nothing: an effect is
// drawn unfiltered and an off-screen JPEG comes back as it went in.
package com.fenvaro.cfilters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeFilterBridge {

    private static final class Effect {
        final int type;
        boolean inited;
        float intensity = 1f;

        Effect(int type) {
            this.type = type;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Effect> effects = new ConcurrentHashMap<>();
    private static final Map<Long, Boolean> renders = new ConcurrentHashMap<>();

    private NativeFilterBridge() {
    }

    static long effectCreateLegacy(WeakReference<FilterEffect> owner, int type, AssetManager assetManager) {
        long handle = nextHandle.getAndIncrement();
        effects.put(handle, new Effect(type));
        return handle;
    }

    static long effectCreate(WeakReference<FilterEffect> owner, byte[] lut, int width, int height) {
        long handle = nextHandle.getAndIncrement();
        effects.put(handle, new Effect(256));
        return handle;
    }

    static void effectDestroy(long handle) {
        effects.remove(handle);
    }

    static void effectDestroyFrameBuffer(long handle) {
    }

    static int effectDrawToFrameBuffer(long handle, int texture, boolean remould) {
        return texture;
    }

    static int effectGetProgram(long handle) {
        return 0;
    }

    /** Lookup-table effects (type 256) blend with an intensity; the built-in ones do not. */
    static boolean effectHasIntensity(long handle) {
        Effect effect = effects.get(handle);
        return effect != null && effect.type == 256;
    }

    static void effectInit(long handle, int inputSize, boolean onYuv, boolean front) {
        Effect effect = effects.get(handle);
        if (effect != null) {
            effect.inited = true;
        }
    }

    static void effectInitFrameBuffer(long handle, int width, int height) {
    }

    static boolean effectIsInited(long handle) {
        Effect effect = effects.get(handle);
        return effect != null && effect.inited;
    }

    static void effectOnDraw(long handle, int texture, boolean toFrameBuffer) {
    }

    static void effectSetInputSize(long handle, int width, int height) {
    }

    static void effectSetIntensity(long handle, float intensity) {
        Effect effect = effects.get(handle);
        if (effect != null) {
            effect.intensity = intensity;
        }
    }

    static void effectSetOutputSize(long handle, int width, int height) {
    }

    static void effectSetTransformMatrix(long handle, float[] matrix) {
    }

    /** Width and height of a JPEG, read from its header. */
    static int[] checkJpegSize(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    static long offScreenCreate(WeakReference<OffScreenRender> owner) {
        long handle = nextHandle.getAndIncrement();
        renders.put(handle, false);
        return handle;
    }

    static void offScreenInit(long handle, int width, int height) {
        renders.put(handle, true);
    }

    static byte[] offScreenProcessJpeg(long handle, byte[] jpeg, int param, AssetManager assetManager) {
        return jpeg;
    }

    static void offScreenProcessBitmap(long handle, Bitmap bitmap, int param, AssetManager assetManager) {
    }

    static byte[] offScreenProcessJpegByCEffect(long handle, byte[] jpeg, long effectHandle) {
        return jpeg;
    }

    static void offScreenRelease(long handle) {
        renders.remove(handle);
    }

    static boolean offScreenIsInited(long handle) {
        return Boolean.TRUE.equals(renders.get(handle));
    }
}
