package com.fenvaro.photos.imageprocs.request;

import com.fenvaro.photos.imageprocs.ProcessingService;

/**
 * A unit of work run by the ProcessingService. It reports its progress (0..100) to its listener;
 * 100 means the result is ready.
 */
public abstract class Request {
    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    protected void publishProgress(int progress) {
        if (progressListener != null) {
            progressListener.onProgress(this, progress);
        }
    }

    public abstract void process(ProcessingService service);
}
