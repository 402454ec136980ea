/*
 * Applies a finished filter effect to the camera preview on the photo module's handler thread. It
 * sets the effect's intensity from the callback's requested value and records the effect as the
 * module's current effect.
 */
package cn.quavitia.kxcamera;

import com.fenvaro.cfilters.FilterEffect;

class FilterApplyRunnable implements Runnable {
    final FilterCallback callback;
    final FilterEffect effect;

    FilterApplyRunnable(FilterCallback callback, FilterEffect effect) {
        this.callback = callback;
        this.effect = effect;
    }

    @Override
    public void run() {
        callback.photoModule.zoomLevel = callback.intensity;
        if (effect != null && effect.hasIntensity()) {
            effect.setIntensity(callback.photoModule.zoomLevel);
        }
        callback.photoModule.previewView.setCEffect(effect);
        callback.photoModule.currentEffect = effect;
    }
}
