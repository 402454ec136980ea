package com.fenvaro.lib.photos.editor;

/**
 * The editor's view ids under the names its panels use.
 */
public final class IdRes {
    public static final int adjust_panel = R.id.adjust_panel;
    public static final int angle_progress = R.id.angle_progress;
    public static final int angle_reset = R.id.angle_reset;
    public static final int angle_value = R.id.angle_value;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int brightness_progress = R.id.brightness_progress;
    public static final int brightness_reset = R.id.brightness_reset;
    public static final int brightness_value = R.id.brightness_value;
    public static final int contrast_progress = R.id.contrast_progress;
    public static final int contrast_reset = R.id.contrast_reset;
    public static final int contrast_value = R.id.contrast_value;
    public static final int crop_adjust = R.id.crop_adjust;
    public static final int crop_apply = R.id.crop_apply;
    public static final int crop_close = R.id.crop_close;
    public static final int crop_content = R.id.crop_content;
    public static final int crop_flip_horizontal = R.id.crop_flip_horizontal;
    public static final int crop_flip_vertical = R.id.crop_flip_vertical;
    public static final int crop_ratio = R.id.crop_ratio;
    public static final int crop_reset = R.id.crop_reset;
    public static final int crop_rotate = R.id.crop_rotate;
    public static final int ratio_icon = R.id.ratio_icon;
    public static final int ratio_list = R.id.ratio_list;
    public static final int reset_layout = R.id.reset_layout;
    public static final int rotate_panel = R.id.rotate_panel;
    public static final int title = R.id.title;
    public static final int fragmentContainer = R.id.editor_fragment_container;

    private IdRes() {
    }
}
