package media.gallery.lib.common.util;

import android.app.Activity;
import android.content.Intent;

/** Opens the host app from the gallery, telling it the media extension asked for and who asks. */
public final class MediaLauncher {

    private MediaLauncher() {
    }

    public static void launch(Activity activity, String extension, String tag) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.putExtra("extension", extension);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }
}
