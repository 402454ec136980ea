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

    void showSkinBeauty();

    /**
     * Opens the focus blur panel at the blur of the current edit.
     */
    void showFocus();

    /**
     * Opens the vignette and white balance panel at the vignette of the current edit.
     */
    void showVignette();

    /**
     * Opens the registered picker for one picture; its result goes to the open panel.
     */
    void pickImage();
}
