package media.gallery.lib.common.app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

/** The defaults of MediaActionHandler that a host app keeps when it handles an action no other way. */
public final class MediaActionHandlerDefaults {

    private MediaActionHandlerDefaults() {
    }

    /** Offers the item to the editors of the device (ACTION_EDIT with its type and the given extras). */
    public static void openEditor(MediaActionHandler handler, Activity activity, Uri uri, String mimeType, String extension, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, mimeType);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** An opened item needs nothing more from the host app. */
    public static void openMediaItem(MediaActionHandler handler, Context context, MediaItem mediaItem) {
    }

    /** Offers the image to the apps that set a picture as something (ACTION_ATTACH_DATA with its type). */
    public static void display(MediaActionHandler handler, Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
