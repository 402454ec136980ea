/*
 * Moves bottomContainer3 by the animated value on every frame. On the frame where that value
 * equals the container's height, it starts a second animator that slides bottomContainer4 from its
 * own height back to zero.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

class SlideInAnimator implements ValueAnimator.AnimatorUpdateListener {
    final PhotoEditorActivity activity;
    final Fragment fragment;

    SlideInAnimator(PhotoEditorActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float)animator.getAnimatedValue();
        this.activity.bottomContainer3.setTranslationY(value);
        // Once the first container is fully hidden, slide the second one in.
        if (value == 1.0F * (float)this.activity.bottomContainer3.getHeight()) {
            this.activity.bottomContainer4.setAlpha(1.0F);
            // Container 4 is made opaque and pushed down by its own height, so it starts out of
            // view.
            this.activity.bottomContainer4.setTranslationY((float)this.activity.bottomContainer4.getHeight());
            float height = 1.0F * (float)this.activity.bottomContainer4.getHeight();
            ValueAnimator slideIn = ValueAnimator.ofFloat(height, 0.0F);
            // The duration in milliseconds equals the height in pixels, so a 300 px container
            // slides in over 300 ms.
            slideIn.setDuration((long)((int)height));
            slideIn.addUpdateListener(new TranslationUpdateListener(this));
            slideIn.addListener(new SlideInListener(this));
            slideIn.start();
        }

    }
}
