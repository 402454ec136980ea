package cn.quavitia.kxcamera;

import android.view.View;

/**
 * Plays the white flash over the preview when a picture is taken.
 */
public class PinSetFragment {
    private static final long FLASH_DURATION = 300;

    /** Shows the overlay at full strength and fades it out. */
    public void animateFlash(final View overlay) {
        if (overlay == null) return;
        overlay.animate().cancel();
        overlay.setAlpha(1f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(0f).setDuration(FLASH_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.GONE);
            }
        });
    }
}
