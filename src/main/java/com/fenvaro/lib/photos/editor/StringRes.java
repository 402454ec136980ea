/*
 * Aliases for the editor's string resource ids, grouped by the share panel, the save-quality and
 * style choices, and the text panel. The holder has no instances.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's strings under the names its code uses.
 */
public final class StringRes {
    /**
     * Download tip string, named in constant style, unlike the fields after it.
     */
    public static final int DEFAULT_DOWNLOAD_TIP = R.string.editor_default_download_tip;
    /**
     * Labels of the eight share entries (the seven colours and 'more'), which pair with the
     * ic_share_ icons of DrawableRes.
     */
    public static final int share_label_blue = R.string.editor_share_label_blue;
    public static final int share_label_red = R.string.editor_share_label_red;
    public static final int share_label_indigo = R.string.editor_share_label_indigo;
    public static final int share_label_pink = R.string.editor_share_label_pink;
    public static final int share_label_green = R.string.editor_share_label_green;
    public static final int share_label_lime = R.string.editor_share_label_lime;
    public static final int share_label_crimson = R.string.editor_share_label_crimson;
    public static final int share_label_more = R.string.editor_share_label_more;
    /**
     * Package strings exist for the seven coloured entries only; 'more' has a label and an icon
     * but no package string.
     */
    public static final int share_package_blue = R.string.editor_share_package_blue;
    public static final int share_package_red = R.string.editor_share_package_red;
    public static final int share_package_indigo = R.string.editor_share_package_indigo;
    public static final int share_package_pink = R.string.editor_share_package_pink;
    public static final int share_package_green = R.string.editor_share_package_green;
    public static final int share_package_lime = R.string.editor_share_package_lime;
    public static final int share_package_crimson = R.string.editor_share_package_crimson;
    /**
     * Messages of the share flow: loading, app not installed, chooser title, missing file, and a
     * suffix for an open-folder action.
     */
    public static final int share_loading = R.string.editor_share_loading;
    public static final int share_app_not_installed = R.string.editor_share_app_not_installed;
    public static final int share_chooser_title = R.string.editor_share_chooser_title;
    public static final int share_file_missing = R.string.editor_share_file_missing;
    public static final int open_folder_action_suffix = R.string.editor_open_folder_action_suffix;

    /**
     * High, medium and low quality choices, and the message shown after saving.
     */
    public static final int qualityHigh = R.string.editor_qualityHigh;
    public static final int qualityMedium = R.string.editor_qualityMedium;
    public static final int qualityLow = R.string.editor_qualityLow;
    public static final int savedMessage = R.string.editor_savedMessage;
    /**
     * Names of the default and white styles, with a dialog title and message.
     */
    public static final int styleDefault = R.string.editor_styleDefault;
    public static final int styleWhite = R.string.editor_styleWhite;
    public static final int styleDialogTitle = R.string.editor_styleDialogTitle;
    public static final int styleDialogMessage = R.string.editor_styleDialogMessage;

    /**
     * Text panel strings; inputHint maps to editor_text_input_hint, not to a resource of its own
     * name.
     */
    public static final int text_opacity = R.string.editor_text_opacity;
    public static final int text_outline_size = R.string.editor_text_outline_size;
    public static final int text_background = R.string.editor_text_background;
    public static final int inputHint = R.string.editor_text_input_hint;
    private StringRes() {
    }
}
