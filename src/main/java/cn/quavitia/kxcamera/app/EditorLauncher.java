/*
 * Routes gallery media actions to the photo editor and the media launcher. Editor, media-item and
 * display requests go to MediaActionHandlerDefaults along with this handler. The two collage
 * actions each build a PhotoEditorBuilder with the collage splicing function, the eraser enabled,
 * the collage intent action and the calling package as source, then start it.
 */
package cn.quavitia.kxcamera.app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

import media.gallery.lib.common.app.callback.MediaActionHandler;
import media.gallery.lib.common.app.callback.MediaActionHandlerDefaults;
import media.gallery.lib.common.util.MediaLauncher;

public class EditorLauncher implements MediaActionHandler {

    @Override
    public void openEditor(Activity activity, Uri uri, String mimeType, String extension, Bundle bundle) {
        MediaActionHandlerDefaults.openEditor(this, activity, uri, mimeType, extension, bundle);
    }

    @Override
    public void openCollage(Activity activity, Uri uri, String extension) {
        // Single-image form: sets one URI and leaves the editor type unset.
        PhotoEditorLauncher.PhotoEditorBuilder launcher = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
        launcher.setImageUri(uri);
        launcher.setFunctionType("collageSplicing");
        launcher.setContainEraser(true);
        launcher.setIntentFrom(activity.getPackageName());
        launcher.setIntentAction("com.fenvaro.photocollage.action.photo_collage");
        launcher.build().start();
    }

    @Override
    public void launchMedia(Activity activity, Uri uri, String extension) {
        // Launches by extension with the fixed source tag "Camera2"; the URI is not forwarded.
        MediaLauncher.launch(activity, extension, "Camera2");
    }

    @Override
    public void openCollageList(Activity activity, ArrayList<Uri> arrayList) {
        PhotoEditorLauncher.PhotoEditorBuilder launcher = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
        // Multi-image form: passes the whole list. The editor type comes from the launching
        // activity's intent, and getStringExtra gives null when that extra is absent, which is
        // passed on as is.
        launcher.setImageUris(arrayList);
        // The gallery's select picker carries the editor type its caller asked for (Poster, Free...).
        launcher.setEditorType(activity.getIntent().getStringExtra("key-editor-type"));
        launcher.setFunctionType("collageSplicing");
        launcher.setContainEraser(true);
        launcher.setIntentAction("com.fenvaro.photocollage.action.photo_collage");
        launcher.setIntentFrom(activity.getPackageName());
        launcher.build().start();
    }

    @Override
    public void openMediaItem(Context context, MediaItem mediaItem) {
        MediaActionHandlerDefaults.openMediaItem(this, context, mediaItem);
    }

    @Override
    public void display(Activity activity, Uri uri, String mimeType) {
        MediaActionHandlerDefaults.display(this, activity, uri, mimeType);
    }
}
