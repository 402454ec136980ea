package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;

/**
 * What the final request draws into and the final processor saves from.
 */
public interface CollageView {
    /**
     * Works out the size of the picture to save.
     */
    void requestLayout();

    /**
     * Takes the rendered picture of a final request.
     */
    void setImage(Bitmap image);

    /**
     * Brings the rendered picture to the size worked out by requestLayout.
     */
    void prepareFinalBitmap();

    Bitmap getFinalBitmap();

    void onSaveFinished();
}
