/*
 * Aliases for the editor's colour resource ids. Each field holds an R.color id, so callers must
 * resolve it through resources before use, and the holder has no instances.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's colours under the names its code uses.
 */
public final class ColorRes {
    /**
     * Progress, white and share-theme ids; the share-theme set covers background, icon tint,
     * panel, progress and title.
     */
    public static final int progress_background = R.color.editor_progress_background;
    public static final int progress_color = R.color.editor_progress_color;
    public static final int white_background_color = R.color.editor_white_background_color;
    public static final int white_icon_color = R.color.editor_white_icon_color;
    public static final int share_theme_background = R.color.editor_share_theme_background;
    public static final int share_theme_icon_tint = R.color.editor_share_theme_icon_tint;
    public static final int share_theme_panel = R.color.editor_share_theme_panel;
    public static final int share_theme_progress = R.color.editor_share_theme_progress;
    public static final int share_theme_title = R.color.editor_share_theme_title;
    /**
     * Background and accent pairs for a white style and a default style.
     */
    public static final int WHITE_BACKGROUND = R.color.editor_white_background;
    public static final int WHITE_ACCENT = R.color.editor_white_accent;
    public static final int DEFAULT_BACKGROUND = R.color.editor_default_background;
    public static final int DEFAULT_ACCENT = R.color.editor_default_accent;

    /**
     * General accent, background and default colours.
     */
    public static final int accentColor = R.color.editor_accentColor;
    public static final int backgroundColor = R.color.editor_backgroundColor;
    public static final int defaultColor = R.color.editor_defaultColor;

    /**
     * Text and background colours. The last three fields have names that differ from their
     * resource names, so search for them by resource name.
     */
    public static final int text_selected = R.color.editor_text_selected;
    public static final int text_white_accent = R.color.editor_text_white_accent;
    public static final int text_white_foreground = R.color.editor_text_white_foreground;
    public static final int whiteThemeForeground = R.color.editor_background_white_foreground;
    public static final int whiteThemeBackground = R.color.editor_background_white_background;
    public static final int tabBackground = R.color.editor_background_tab;
    private ColorRes() {
    }
}
