package media.gallery.lib.common.app.callback;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

/** What a MediaActionHandler does when the host app has nothing of its own for an action. */
public final class MediaActionHandlerDefaults {
    private MediaActionHandlerDefaults() {
    }

    /** Opens the one picture in the host's editor, as a list of one. */
    public static void openEditor(MediaActionHandler handler, Activity activity, Uri uri, String mimeType,
                                  String extension, Bundle bundle) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        handler.openCollageList(activity, uris);
    }

    /** An opened gallery item needs nothing more from the host. */
    public static void openMediaItem(MediaActionHandler handler, Context context, MediaItem mediaItem) {
    }
}
