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
    public static final int ad_container = R.id.ad_container;
    public static final int share_bottom_bar = R.id.share_bottom_bar;
    public static final int share_bottom_panel = R.id.share_bottom_panel;
    public static final int share_edit = R.id.share_edit;
    public static final int share_image = R.id.share_image;
    public static final int share_open_folder = R.id.share_open_folder;
    public static final int share_progress_bar = R.id.share_progress_bar;
    public static final int share_progress_text = R.id.share_progress_text;
    public static final int share_recycler_view = R.id.share_recycler_view;
    public static final int share_title = R.id.share_title;
    public static final int share_toolbar = R.id.share_toolbar;
    public static final int share_toolbar_divider = R.id.share_toolbar_divider;
    public static final int share_top_panel = R.id.share_top_panel;
    public static final int share_zoom_hint = R.id.share_zoom_hint;
    public static final int tool_label = R.id.tool_label;
    public static final int tool_toggle = R.id.tool_toggle;
    public static final int fragmentContainer = R.id.editor_fragment_container;
    public static final int saveContainer = R.id.editor_save_container;

    public static final int backButton = R.id.editor_backButton;
    public static final int bottomLayout = R.id.editor_bottomLayout;
    public static final int breadcrumbList = R.id.editor_breadcrumbList;
    public static final int folderList = R.id.editor_folderList;
    public static final int formatList = R.id.editor_formatList;
    public static final int labelFormat = R.id.editor_labelFormat;
    public static final int labelPath = R.id.editor_labelPath;
    public static final int labelQuality = R.id.editor_labelQuality;
    public static final int labelSize = R.id.editor_labelSize;
    public static final int labelStyle = R.id.editor_labelStyle;
    public static final int pathText = R.id.editor_pathText;
    public static final int qualityList = R.id.editor_qualityList;
    public static final int rootLayout = R.id.editor_rootLayout;
    public static final int saveButton = R.id.editor_saveButton;
    public static final int sizeList = R.id.editor_sizeList;
    public static final int storageBackButton = R.id.editor_storageBackButton;
    public static final int storageButton = R.id.editor_storageButton;
    public static final int storageIcon = R.id.editor_storageIcon;
    public static final int storageLayout = R.id.editor_storageLayout;
    public static final int storagePathText = R.id.editor_storagePathText;
    public static final int styleList = R.id.editor_styleList;
    public static final int titleText = R.id.editor_titleText;
    public static final int toolbarLayout = R.id.editor_toolbarLayout;

    private IdRes() {
    }
}
