/*
 * An image button that moves its IconListPreference to the next entry on each click and shows that
 * entry's icon. refresh redraws the icon when the preference has been changed from outside.
 */
package com.fenvaro.camera2.widget.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fenvaro.lib.cameracompat.preferences.IconListPreference;

public class ToggleIconListPreferenceView extends AppCompatImageButton {
    private final String tag = "ToggleIconListPreferenceView";

    private IconListPreference preference;

    public ToggleIconListPreferenceView(Context context) {
        super(context);
    }

    public ToggleIconListPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleIconListPreferenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When the icon array is null or the index is out of range, the current image is kept.
     */
    private void updateIcon(IconListPreference pref) {
        int[] icons = pref.getIconIds();
        int currentIndex = pref.getCurrentIndex();
        if (icons != null && currentIndex >= 0 && currentIndex < icons.length) {
            this.setImageResource(icons[currentIndex]);
        }
    }

    private void toggle() {
        if (preference != null) {
            int size = preference.size();
            // Example with 3 entries: index 2 becomes 3, which wraps to 0. With an empty list, the
            // index is set to 0.
            int currentIndex = preference.getCurrentIndex() + 1;
            if (currentIndex >= size) {
                currentIndex = 0;
            }
            preference.setCurrentIndex(currentIndex);
            this.refresh();
        }
    }

    public void refresh() {
        if (preference != null) {
            updateIcon(preference);
        }
    }

    @Override
    public boolean performClick() {
        // The index changes before super.performClick, so a click listener already sees the new
        // value. The sound is played only when no listener handled the click.
        toggle();
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    public void setIconListPreference(IconListPreference pref) {
        preference = pref;
        refresh();
    }
}
