/*
 * Pairs a ratio type with its crop ratio and a position index for one row of the crop ratio list;
 * the setters store values as given and check nothing.
 */
package com.fenvaro.lib.photos.editor.model;

import com.fenvaro.photos.imageprocs.RatioType;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

/**
 * One row of the crop ratio list.
 */
public class RatioItem {
    private RatioType ratioType;
    private int index;
    private CropRatio cropRatio;

    public RatioType getRatioType() {
        return ratioType;
    }

    public void setRatioType(RatioType ratioType) {
        this.ratioType = ratioType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
    }
}
