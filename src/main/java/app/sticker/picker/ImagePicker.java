package app.sticker.picker;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Picks pictures for the sticker panel. The result comes back to the fragment's onActivityResult
 * with the request code, the paths under "key-select-paths".
 */
public interface ImagePicker {
    /**
     * The icon the update dialog shows, or -1 for none.
     */
    int getPlaceholderResId();

    void showPromo(Context context);

    void pick(FragmentActivity activity, Fragment fragment, int requestCode, int maxCount);
}
