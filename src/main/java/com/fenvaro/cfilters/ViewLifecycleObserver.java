/*
 * Ties the preview view's executor to a lifecycle owner: ON_CREATE builds a single-thread executor
 * if none exists, and ON_DESTROY shuts it down and clears it.
 */
package com.fenvaro.cfilters;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.concurrent.Executors;

class ViewLifecycleObserver implements LifecycleObserver {
    CEffectCameraPreviewView view;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner) {
        if (this.view.executor == null) {
            this.view.executor = Executors.newSingleThreadExecutor();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner) {
        if (this.view.executor != null && !this.view.executor.isShutdown()) {
            this.view.executor.shutdown();
            // Clearing the field lets the view's onResume or attach build a new executor.
            this.view.executor = null;
        }
    }
}
