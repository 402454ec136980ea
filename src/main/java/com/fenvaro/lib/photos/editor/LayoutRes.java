/*
 * Aliases for the editor's layout resource ids, covering the crop, share, settings, storage and
 * text panels. The holder has no instances.
 */
package com.fenvaro.lib.photos.editor;

/**
 * The editor's layouts under the names its panels use.
 */
public final class LayoutRes {
    /**
     * Only tool_item, text_panel and text_tab_item point at editor_-prefixed layouts; the other
     * five keep their resource names.
     */
    public static final int fragment_crop_adjust = R.layout.fragment_crop_adjust;
    public static final int item_crop_ratio = R.layout.item_crop_ratio;
    public static final int fragment_share = R.layout.fragment_share;
    public static final int tool_item = R.layout.editor_tool_item;

    public static final int activity_editor_setting = R.layout.activity_editor_setting;
    public static final int activity_storage = R.layout.activity_storage;

    public static final int text_panel = R.layout.editor_text_panel;
    public static final int text_tab_item = R.layout.editor_text_tab_item;
    private LayoutRes() {
    }
}
