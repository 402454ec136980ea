/*
 * Handles the lifecycle of the second-stage slide that SlideInAnimator starts, reading and writing
 * the PhotoEditorActivity fields it holds. The activity's inTransition flag is true while the
 * slide runs. At the end, in Splicing mode, a pending selected item is scrolled into view and
 * cleared. Both end and cancel hide the overlay and next button, but only a normal end re-enables
 * scaling for the fragment.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import com.fenvaro.lib.photos.editor.callback.EditorHost;

class SlideInListener implements Animator.AnimatorListener {
    final SlideInAnimator slideInAnimator;

    SlideInListener(SlideInAnimator slideInAnimator) {
        this.slideInAnimator = slideInAnimator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Cleared again in onAnimationEnd.
        this.slideInAnimator.activity.inTransition = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.slideInAnimator.activity.inTransition = false;
        // All three must hold: Splicing mode, a selected item, and isProcessing set. isProcessing
        // is cleared first, so the scroll runs once per request.
        if (this.slideInAnimator.activity.editMode == EditorHost.EditMode.Splicing && this.slideInAnimator.activity.selectedItem != null && this.slideInAnimator.activity.isProcessing) {
            this.slideInAnimator.activity.isProcessing = false;
            RectF itemRect = this.slideInAnimator.activity.selectedItem.getBounds();
            if (itemRect != null) {
                // Scroll down when the item's lower edge lies beyond the editor height.
                float scrollY = itemRect.bottom;
                // Example: an item whose bottom edge is at 1800 with an editor height of 1500
                // scrolls the view to y = 1800. Items that already fit cause no scroll.
                if (scrollY > this.slideInAnimator.activity.editorView.getEditorHeight()) {
                    this.slideInAnimator.activity.scrollView.setScrollY((int)scrollY);
                }
            }

            this.slideInAnimator.activity.selectedItem = null;
        }

        this.slideInAnimator.activity.overlayView.setVisibility(View.GONE);
        this.slideInAnimator.activity.nextButton.setVisibility(View.GONE);
        // The gesture layout is disabled and reset only when adjustFragment2 exists.
        if (this.slideInAnimator.activity.adjustFragment2 != null) {
            this.slideInAnimator.activity.gestureLayout.setCanOperate(false);
            this.slideInAnimator.activity.gestureLayout.reset();
        }

        // Scaling is turned back on for the fragment the slide was started with.
        this.slideInAnimator.activity.setCanScaleFor(this.slideInAnimator.fragment, true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.slideInAnimator.activity.overlayView.setVisibility(View.GONE);
        this.slideInAnimator.activity.nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
