/*
 * Callback that a Request's publishProgress calls with itself and its progress.
 */
package com.fenvaro.photos.imageprocs.request;

public interface ProgressListener {
    /**
     * Called only while this listener is set on the request; 100 means ready.
     */
    void onProgress(Request request, int progress);
}
