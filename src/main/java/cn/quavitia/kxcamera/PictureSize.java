package cn.quavitia.kxcamera;

import android.hardware.Camera;

/**
 * A picture size with its area and aspect ratio (null when the shape has none).
 */
public class PictureSize {
    public final int width;
    public final int height;
    public final int area;
    public final AspectRatio aspectRatio;

    public PictureSize(Camera.Size size) {
        this(size.width, size.height);
    }

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.area = width * height;
        this.aspectRatio = AspectRatio.of(width, height);
    }

    /** The size as the picture-size preference stores it, "WIDTHxHEIGHT". */
    public String getValue() {
        return width + "x" + height;
    }
}
