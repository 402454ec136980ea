package com.fenvaro.lib.photos.editor;

/**
 * The editor's layouts under the names its tool rows use.
 */
public final class layout {
    public static final int fragmentProcess = R.layout.editor_fragment_process;
    public static final int fragmentBackground = R.layout.editor_fragment_background;
    public static final int itemBackgroundTab = R.layout.editor_background_tab_item;

    private layout() {
    }
}
