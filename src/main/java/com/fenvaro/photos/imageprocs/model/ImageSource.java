package com.fenvaro.photos.imageprocs.model;

import android.net.Uri;

/**
 * A picture the editor edits, by its uri.
 */
public class ImageSource {
    private final Uri uri;

    public ImageSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
