/*
 * Per-frame listener for the second-stage slide: it moves bottomContainer4 of the activity held by
 * the SlideInAnimator by the animated value, from the container's height down to zero.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SlideInAnimator slideInAnimator;

    TranslationUpdateListener(SlideInAnimator slideInAnimator) {
        this.slideInAnimator = slideInAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float)animator.getAnimatedValue();
        this.slideInAnimator.activity.bottomContainer4.setTranslationY(value);
    }
}
