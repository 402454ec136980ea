package media.gallery.lib.common.app.callback;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

/** What the gallery asks of the app that hosts it: its editor, collage and camera, and opened items. */
public interface MediaActionHandler {
    void openEditor(Activity activity, Uri uri, String mimeType, String extension, Bundle bundle);

    void openCollage(Activity activity, Uri uri, String extension);

    void launchMedia(Activity activity, Uri uri, String extension);

    void openCollageList(Activity activity, ArrayList<Uri> uris);

    void openMediaItem(Context context, MediaItem mediaItem);

    /** "Set" on an image of the outside viewer: offers it to the apps that take a picture (wallpaper, contact photo). */
    void display(Activity activity, Uri uri, String mimeType);
}
