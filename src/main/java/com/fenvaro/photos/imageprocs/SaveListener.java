/*
 * Hears how a save ended: the saved picture's uri, or failure.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;

public interface SaveListener {
    void onSaved(Uri uri);

    void onSaveFailed();
}
