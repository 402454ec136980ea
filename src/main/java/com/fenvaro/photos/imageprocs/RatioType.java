/*
 * Lists the crop ratios offered, each with the drawable it shows normally and the one it shows
 * when selected. The ten constants follow the same order as CropRatio's, so one ordinal names the
 * same ratio in both.
 */
package com.fenvaro.photos.imageprocs;

import com.fenvaro.lib.photos.editor.R;

/**
 * The crop ratios as the ratio list shows them, with the icon of each and its selected icon.
 */
public enum RatioType {
    /**
     * Free has no fixed ratio and lets the crop keep any shape.
     */
    Free(R.drawable.editor_ratio_free, R.drawable.editor_ratio_free_selected),
    OneToOne(R.drawable.editor_ratio_1_1, R.drawable.editor_ratio_1_1_selected),
    OneToTwo(R.drawable.editor_ratio_1_2, R.drawable.editor_ratio_1_2_selected),
    TwoToOne(R.drawable.editor_ratio_2_1, R.drawable.editor_ratio_2_1_selected),
    TwoToThree(R.drawable.editor_ratio_2_3, R.drawable.editor_ratio_2_3_selected),
    ThreeToTwo(R.drawable.editor_ratio_3_2, R.drawable.editor_ratio_3_2_selected),
    ThreeToFour(R.drawable.editor_ratio_3_4, R.drawable.editor_ratio_3_4_selected),
    FourToThree(R.drawable.editor_ratio_4_3, R.drawable.editor_ratio_4_3_selected),
    NineToSixteen(R.drawable.editor_ratio_9_16, R.drawable.editor_ratio_9_16_selected),
    SixteenToNine(R.drawable.editor_ratio_16_9, R.drawable.editor_ratio_16_9_selected);

    /**
     * Drawable resource id shown while the ratio is not selected.
     */
    public final int resIconId;
    /**
     * Drawable resource id shown while the ratio is selected.
     */
    public final int resSelectIconId;

    RatioType(int resIconId, int resSelectIconId) {
        this.resIconId = resIconId;
        this.resSelectIconId = resSelectIconId;
    }
}
