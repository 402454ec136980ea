package com.fenvaro.lib.photos.editor.callback;

/**
 * Opens the editor's tool panels.
 */
public interface ToolbarListener {
    void showFilter();

    void showCrop();

    void showFilterPreview();

    void showSticker();

    void toggleLayoutPanel(boolean isExpand);

    void togglePosterPanel(boolean isExpand);

    void toggleCropPanel();

    void toggleAdjustPanel();

    void toggleColorPanel();

    void showShape();

    void showTemplate();

    void showFreeBackground();

    void showLayerEdit();

    /**
     * Opens the text input bar on a new text layer.
     */
    void startTextInput();

    /**
     * Opens the background panel (colour, image groups, reset).
     */
    void showBackground();
}
