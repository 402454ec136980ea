package com.fenvaro.lib.photos.editor.callback;

/**
 * The tools of the editor's tool list, one call each.
 */
public interface ToolActions {
    void onAdjust();

    void onBeauty();

    void onFilter();

    void onBorderFrames();

    void onDoubleExposure();

    void onStyle();

    void onBackground();
}
