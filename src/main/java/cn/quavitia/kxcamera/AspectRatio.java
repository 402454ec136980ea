package cn.quavitia.kxcamera;

import android.content.Context;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The picture shapes the size choice groups by: a size belongs to the ratio whose [min, max]
 * range holds its long side over its short side.
 */
public enum AspectRatio {
    FourThree(1.30, 1.36, R.string.aspect_ratio_4_3),
    SixteenNine(1.74, 1.80, R.string.aspect_ratio_16_9),
    OneOne(0.99, 1.01, R.string.aspect_ratio_1_1);

    public final double min;
    public final double max;
    /** Icon of the ratio in the size choice; none is drawn for these. */
    public final int resIconId = 0;
    private final int titleRes;

    AspectRatio(double min, double max, int titleRes) {
        this.min = min;
        this.max = max;
        this.titleRes = titleRes;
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
