package com.fenvaro.lib.photos.editor.controller;

/**
 * The image tool row's actions on the picture chosen in a collage.
 */
public interface ProcessController {
    void replaceImage();

    void swapImage();

    void flipHorizontal();

    void flipVertical();

    void rotateLeft();

    void rotateRight();

    /**
     * Gives the picture's zoom after the step.
     */
    float zoomIn();

    float zoomOut();
}
