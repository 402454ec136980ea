/*
 * Crops a bitmap to a centered circle with a stroked border, taking the result and any temporary
 * copy from Glide's bitmap pool. The input is first converted to a config with alpha. Then a
 * circle mask, the scaled image and the border are drawn onto a square pooled bitmap. Drawing runs
 * under bitmapLock, which is a real lock only for models in deviceModels, and uses the shared
 * static Paints.
 */
package cn.quavitia.kxcamera.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Internal util to generate a circle bitmap with a border.
 */
public final class CircleCropper {
    private static final Paint imagePaint;
    private static final Paint maskPaint;
    private static final Paint borderPaint;
    private static final Set<String> deviceModels;
    /**
     * Chosen once at class load from Build.MODEL. It guards the drawing steps and the per-call
     * changes to the shared borderPaint.
     */
    private static final Lock bitmapLock;

    static {
        new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Models that draw under a real lock; all others use a no-op lock
        deviceModels =
                new HashSet<>(Arrays.asList("XT1085", "XT1092", "XT1093", "XT1094", "XT1095", "XT1096",
                        "XT1097", "XT1098", "XT1031", "XT1028", "XT937C", "XT1032", "XT1008", "XT1033", "XT1035",
                        "XT1034", "XT939G", "XT1039", "XT1040", "XT1042", "XT1045", "XT1063", "XT1064", "XT1068",
                        "XT1069", "XT1072", "XT1077", "XT1078", "XT1079"));

        bitmapLock = deviceModels.contains(Build.MODEL) ? new ReentrantLock() : new NoOpLock();

        imagePaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Keeps only the bitmap pixels that fall inside the drawn circle
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static Bitmap circleCrop(BitmapPool pool, Bitmap inBitmap,
                                          int outWidth, int outHeight, int borderWidth, int borderColor) {
        // For example, out 200x100 with a 400x300 input gives diameter 100 and radius 50. The
        // scale is max(0.25, 0.333) = 0.333, so the scaled size is 133.3x100 with left -16.7 and
        // top 0. The image covers the whole circle, and its overflow is split evenly on both
        // sides.
        final int diameter = Math.min(outWidth, outHeight);
        final float radius = diameter / 2f;

        int inWidth = inBitmap.getWidth();
        int inHeight = inBitmap.getHeight();

        float widthScale = diameter / (float) inWidth;
        float heightScale = diameter / (float) inHeight;
        float scale = Math.max(widthScale, heightScale);

        float scaledWidth = scale * inWidth;
        float scaledHeight = scale * inHeight;
        float left = (diameter - scaledWidth) / 2;
        float top = (diameter - scaledHeight) / 2;

        final RectF destination = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Alpha is required for this transformation.
        Bitmap toTransform = convertConfig(pool, inBitmap);

        Bitmap result = pool.get(diameter, diameter, getSafeConfig(inBitmap));
        // The corners outside the circle must stay transparent, so the result has to carry alpha.
        result.setHasAlpha(true);

        bitmapLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            // Order matters here. The opaque circle becomes the destination that SRC_IN in
            // imagePaint clips the image to, and the border is drawn last so it sits on top of the
            // image.
            canvas.drawCircle(radius, radius, radius, maskPaint);
            canvas.drawBitmap(toTransform, null, destination, imagePaint);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centered on its path, so the radius is pulled in by half the width. With
            // borderWidth 4 and radius 50 the ring spans 46 to 50 and stays inside the bitmap.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
            releaseCanvas(canvas);
        } finally {
            bitmapLock.unlock();
        }

        // Only a copy made by convertConfig goes back to the pool; the caller's own bitmap is not
        // put into the pool here.
        if (!toTransform.equals(inBitmap)) {
            pool.put(toTransform);
        }

        return result;
    }

    private static void releaseCanvas(Canvas canvas) {
        // Avoid pinning the bitmap.
        canvas.setBitmap(null);
    }

    /**
     * Returns the input unchanged when it already has the safe config. Otherwise it draws the
     * input into a pooled bitmap of the same size, and the caller must return that copy to the
     * pool.
     */
    private static Bitmap convertConfig(BitmapPool pool, Bitmap inBitmap) {
        Bitmap.Config config = getSafeConfig(inBitmap);
        if (config.equals(inBitmap.getConfig())) {
            return inBitmap;
        }
        Bitmap result = pool.get(inBitmap.getWidth(), inBitmap.getHeight(), config);
        new Canvas(result).drawBitmap(inBitmap, 0 /*left*/, 0 /*top*/, null /*paint*/);
        return result;
    }

    /**
     * Keeps RGBA_F16 on API 26 and up and maps every other config to ARGB_8888, so the chosen
     * config always has an alpha channel.
     */
    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())
                ? Bitmap.Config.RGBA_F16
                : Bitmap.Config.ARGB_8888;
    }

    /**
     * Implementation of a {@link java.util.concurrent.locks.Lock} that does nothing.
     */
    private static final class NoOpLock implements Lock {

        NoOpLock() { }

        @Override
        public void lock() {
            // do nothing
        }

        @Override
        public void lockInterruptibly() {
            // do nothing
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public boolean tryLock(long timeout, TimeUnit unit) {
            return true;
        }

        @Override
        public void unlock() {
            // do nothing
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }
}
