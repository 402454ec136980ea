package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.util.ImageUtils;

import host.EditorStandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
