/*
 * Receives a built filter effect and reposts it through the photo module's handler as a
 * FilterApplyRunnable, carrying the intensity chosen when the filter was requested; completion is
 * ignored.
 */
package cn.quavitia.kxcamera;

import com.fenvaro.cfilters.FilterEffect;
import com.fenvaro.cfilters.FrameListener;

class FilterCallback implements FrameListener {
    final PhotoModule2 photoModule;
    final float intensity;

    FilterCallback(PhotoModule2 photoModule, float intensity) {
        this.photoModule = photoModule;
        this.intensity = intensity;
    }

    @Override
    public void onFrame(FilterEffect effect) {
        photoModule.handler.post(new FilterApplyRunnable(this, effect));
    }

    @Override
    public void onDone() {
    }
}
