package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.util.ImageUtils;

import app.gallery.MediaRows;
import app.gallery.repository.GalleryRepository;
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorSelectActivity;
import host.EditorStandIns;
import photos.util.StoragePermissions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What a run gives the editor: pictures on disk, its stand-ins registered (EditorStandIns), and
 * the editor started the way the launcher starts it.
 */
final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /**
     * A 200x100 picture, red on the left half and blue on the right.
     */
    static Uri picture(String name) throws IOException {
        return picture(name, (x, y) -> x < 100 ? Color.RED : Color.BLUE);
    }

    /**
     * A 200x100 picture whose pixels the function colours.
     */
    static Uri picture(String name, java.util.function.IntBinaryOperator color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, color.applyAsInt(x, y));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Starts the editor through PhotoEditorLauncher from a plain activity and returns it set up
     * and visible, with the service bound and the picture loaded.
     */
    static ActivityController<PhotoEditorActivity> open(String editorType, Uri... uris) throws ReflectiveOperationException {
        EditorStandIns.register(RuntimeEnvironment.getApplication());
        // The double-tap guard keeps the last tap time of the process, which outlives each test's
        // clock; every test starts as a fresh run does.
        Field lastClick = ImageUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // So does the view model factory the panels ask for, with the application of the first test.
        Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(caller);
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(uri);
        }
        builder.setImageUris(list);
        builder.setEditorType(editorType);
        builder.build().start();
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, started).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A 100x100 picture of one colour in the media provider, the only one there, read by the
     * gallery, with the storage permission granted as the app's permission screen asks.
     */
    static void galleryPicture(String name, int color) throws Exception {
        MediaRows.INSTANCE.setUp();
        Uri row = MediaRows.INSTANCE.add(false, "DCIM/Camera", name + ".jpg", System.currentTimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(row)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.INSTANCE.getStoragePermissions());
        waitFor(() -> !GalleryRepository.Companion.getInstance(RuntimeEnvironment.getApplication()).isLoading());
    }

    /**
     * In the gallery's select screen that the editor or its panel opened, picks the first picture
     * and taps done; its result goes back to the editor.
     */
    static void pickInGallery(PhotoEditorActivity editor) throws InterruptedException {
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<WelneNorSelectActivity> controller = Robolectric.buildActivity(WelneNorSelectActivity.class, asked.intent);
        shadowOf(controller.get()).setCallingActivity(editor.getComponentName());
        WelneNorSelectActivity select = controller.setup().get();
        androidx.recyclerview.widget.RecyclerView list = select.findViewById(filter.camera.snap.photo.video.panorama.R.id.picker_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        PhotoEditorActivityTest.clickRow(select.getWindow().getDecorView(), filter.camera.snap.photo.video.panorama.R.id.picker_list, 0);
        select.findViewById(filter.camera.snap.photo.video.panorama.R.id.picker_done).performClick();
        shadowOf(editor).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; data that a panel loads arrives from other
     * threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
