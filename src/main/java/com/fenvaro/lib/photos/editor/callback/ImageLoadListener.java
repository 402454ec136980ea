package com.fenvaro.lib.photos.editor.callback;

import android.net.Uri;

/**
 * Hears a save: its progress in percent, then the saved picture.
 */
public interface ImageLoadListener {
    void updateProgress(int progress);

    void onImageLoaded(Uri uri);
}
