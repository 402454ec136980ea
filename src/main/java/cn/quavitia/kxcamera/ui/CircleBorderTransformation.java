/*
 * Glide transformation that crops each bitmap to a bordered circle by delegating to CircleCropper
 * with a fixed border width and color. The same two values feed the disk cache key, equals and
 * hashCode. As a result, Glide treats instances with equal borders as one transformation and keeps
 * results with different borders apart.
 */
package cn.quavitia.kxcamera.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * An {@link BitmapTransformation} which resize the
 * incoming bitmap to a circle crop bitmap with border around it.
 */
public class CircleBorderTransformation extends BitmapTransformation {
    private static final byte[] keyBytes = "Example.CircleCrop.CircleCropBorder".getBytes(Key.CHARSET);

    private final int borderWidth;
    private final int borderColor;

    public CircleBorderTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        byte[] border = ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array();
        messageDigest.update(border);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                   int outWidth, int outHeight) {
        // The output is square, sized to the smaller of outWidth and outHeight.
        return CircleCropper.circleCrop(pool, toTransform, outWidth, outHeight, borderWidth, borderColor);
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof CircleBorderTransformation) {
            CircleBorderTransformation other = (CircleBorderTransformation) o;
            return borderWidth == other.borderWidth
                    && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(247418519, Util.hashCode(Util.hashCode(borderWidth), borderColor));
    }
}
