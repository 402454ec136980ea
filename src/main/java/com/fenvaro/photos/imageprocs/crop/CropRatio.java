package com.fenvaro.photos.imageprocs.crop;

/**
 * Crop ratios as width to height; Free keeps the picture's own.
 */
public enum CropRatio {
    Free(0, 0), Ratio11(1, 1), Ratio12(1, 2), Ratio21(2, 1), Ratio23(2, 3), Ratio32(3, 2),
    Ratio34(3, 4), Ratio43(4, 3), Ratio916(9, 16), Ratio169(16, 9);

    public final int width;
    public final int height;

    CropRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
