/*
 * Callback that receives a crop rectangle as four float edge coordinates.
 */
package com.fenvaro.lib.photos.editor;

public interface CropRectListener {
    void onCropRectChanged(float left, float top, float right, float bottom);
}
