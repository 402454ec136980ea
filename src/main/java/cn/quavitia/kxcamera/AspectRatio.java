package cn.quavitia.kxcamera;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The picture shapes the size choice groups by: a size belongs to the ratio whose [min, max]
 * range holds its long side over its short side.
 */
public enum AspectRatio {
    FourThree(1.30, 1.36, R.string.aspect_ratio_4_3, R.drawable.camera_ratio_4_3),
    SixteenNine(1.74, 1.80, R.string.aspect_ratio_16_9, R.drawable.camera_ratio_16_9),
    OneOne(0.99, 1.01, R.string.aspect_ratio_1_1, R.drawable.camera_ratio_1_1);

    public final double min;
    public final double max;
    /** Icon of the ratio in the size choice. */
    public final int resIconId;
    private final int titleRes;

    AspectRatio(double min, double max, int titleRes, int resIconId) {
        this.min = min;
        this.max = max;
        this.titleRes = titleRes;
        this.resIconId = resIconId;
    }

    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, resIconId);
    }

    public CharSequence getTitle(Context context) {
        return context.getString(titleRes);
    }

    /** The ratio of a width and height, or null for a shape none of them has. */
    public static AspectRatio of(int width, int height) {
        double ratio = (double) Math.max(width, height) / Math.min(width, height);
        for (AspectRatio aspectRatio : values()) {
            if (ratio >= aspectRatio.min && ratio <= aspectRatio.max) {
                return aspectRatio;
            }
        }
        return null;
    }
}
