package cn.quavitia.kxcamera;

import android.content.Context;
import android.hardware.Camera;

import java.util.Locale;

/**
 * A picture size with its area and aspect ratio (null when the shape has none). Sizes sort
 * largest area first.
 */
public class PictureSize implements Comparable<PictureSize> {
    public final int width;
    public final int height;
    public final int area;
    /** The area in millions of pixels. */
    public final double megaPixels;
    public final AspectRatio aspectRatio;

    public PictureSize(Camera.Size size) {
        this(size.width, size.height);
    }

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.area = width * height;
        this.megaPixels = area / 1000000.0;
        this.aspectRatio = AspectRatio.of(width, height);
    }

    /** The size as the picture-size preference stores it, "WIDTHxHEIGHT". */
    public String getValue() {
        return width + "x" + height;
    }

    /** The size as the size choice lists it: ratio, megapixels and dimensions, "4:3 1.9MP (1600x1200)". */
    public String getDisplayName(Context context) {
        String ratio = aspectRatio != null ? aspectRatio.getTitle(context) + " " : "";
        return String.format(Locale.US, "%s%.1fMP (%dx%d)", ratio, megaPixels, width, height);
    }

    @Override
    public int compareTo(PictureSize other) {
        return Integer.compare(other.area, area);
    }
}
