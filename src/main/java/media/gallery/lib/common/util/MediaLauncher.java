package media.gallery.lib.common.util;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;

/** Opens the gallery from the host app. */
public final class MediaLauncher {
    private MediaLauncher() {
    }

    /** Starts the gallery's home; extension and from say which host part asked (e.g. "Camera2"). */
    public static void launch(Activity activity, String extension, String from) {
        Intent intent = new Intent(activity, GalleryHomeActivity.class);
        intent.putExtra("extra_from", from);
        activity.startActivity(intent);
    }
}
