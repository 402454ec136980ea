/*
 * Tests the editor's sticker panel in four ways: a sticker from the group grid, a gallery picture,
 * a shot from the app's camera, and a shot that is cancelled. openPanel starts the sticker server
 * and installs a package named after the launcher's default package, then opens the editor on a
 * fresh picture, taps tool 1 and waits for the grid to get its first row. After each action a test
 * waits for layers to find a StickerFilter among the current history entry's filters. It then
 * reads the editor bitmap and checks whether the pager has slid back out.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imagefilters.ImageFilter;

import cn.quavitia.kxcamera.CameraActivity;
import cn.quavitia.kxcamera.CameraActivityTest;

import app.sticker.StickerFilter;
import app.sticker.ui.StickerMainFragment;
import filter.camera.snap.photo.video.panorama.R;
import com.android.providers.media.MediaProvider;
import host.CameraStandIns;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;
import host.StickerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;


/**
 * The sticker panel of the editor, its groups read from the sticker server that the setting
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {

    /**
     * The editor on a red and blue picture with the sticker panel open, its first group shown.
     */
    private static PhotoEditorActivity openPanel(String name) throws Exception {
        // The server is started before the editor, so the panel has groups to load.
        StickerServer.start(RuntimeEnvironment.getApplication());
        PackageInfo companion = new PackageInfo();
        companion.packageName = PhotoEditorLauncher.defaultPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture(name)).get();

        BeautyFocusVignetteTest.tapTool(activity, 1);
        // The grid fills only after the groups arrive, so the wait lasts until it has at least one
        // child.
        EditorTestSupport.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() > 0);
        return activity;
    }

    @Test
    public void pickedStickerBecomesLayerOverPicture() throws Exception {
        PhotoEditorActivity activity = openPanel("sticker");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer) instanceof StickerMainFragment);
        RecyclerView tabs = activity.findViewById(R.id.sticker_tab_list);
        // The select button and one tab per group the server lists.
        assertEquals(3, tabs.getAdapter().getItemCount());

        grid(activity).getChildAt(0).performClick();
        EditorTestSupport.waitFor(() -> layers(activity) != null);
        // One sticker layer, and a second history entry on top of the original.
        assertEquals(1, layers(activity).getStickers().size());
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap shown = activity.getEditorView().getBitmap();
        // Green at the centre (100, 50) is the sticker, while red at (10, 50) shows the picture
        // beneath is untouched.
        assertEquals(Color.GREEN, shown.getPixel(100, 50));
        assertEquals(Color.RED, shown.getPixel(10, 50));
    }

    /**
     * The sticker pager has slid down by its height: the panel expanded again.
     */
    private static void assertExpanded(PhotoEditorActivity activity) {
        // Idling a second of looper time lets the pager's slide animation finish before its
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = activity.findViewById(R.id.sticker_pager);
        assertTrue(pager.getHeight() > 0);
        // A translation equal to the pager's height, with zero tolerance, means it has moved fully
        // down.
        assertEquals(pager.getHeight(), pager.getTranslationY(), 0f);
    }

    @Test
    public void aGalleryPictureBecomesAStickerAndThePanelExpandsAgain() throws Exception {
        PhotoEditorActivity activity = openPanel("stickergallery");
        EditorTestSupport.galleryPicture("stickerpicked", Color.MAGENTA);
        activity.findViewById(R.id.gallery_button).performClick();
        EditorTestSupport.pickInGallery(activity);
        EditorTestSupport.waitFor(() -> layers(activity) != null);
        assertEquals(Color.MAGENTA, activity.getEditorView().getBitmap().getPixel(100, 50));
        assertExpanded(activity);
    }

    @Test
    @Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class})
    public void theAppsCameraTakesOnePictureThatBecomesASticker() throws Exception {
        CameraActivityTest.startFresh();
        BufferedImage cyan = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                cyan.setRGB(x, y, 0x00FFFF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(cyan, "jpg", jpeg);
        CameraStandIns.register(RuntimeEnvironment.getApplication(), jpeg.toByteArray());
        PhotoEditorActivity activity = openPanel("stickershot");

        activity.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, asked.intent).setup();
        // The shutter is pressed only after the shadow camera reports a running preview.
        EditorTestSupport.waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        camera.get().findViewById(R.id.shutter_button).performClick();
        EditorTestSupport.waitFor(() -> camera.get().findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);
        camera.get().findViewById(R.id.btn_done).performClick();
        // The camera's result code and intent are handed to the editor by hand, because the two
        // activities were built separately.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        camera.pause().stop().destroy();

        EditorTestSupport.waitFor(() -> layers(activity) != null);
        int pixel = activity.getEditorView().getBitmap().getPixel(100, 50);
        // JPEG compression shifts colours, so cyan is checked with thresholds rather than an exact
        // value.
        assertTrue(Color.red(pixel) < 50 && Color.green(pixel) > 200 && Color.blue(pixel) > 200);
        assertExpanded(activity);
    }

    @Test
    public void aCancelledShotLeavesNoPictureInTheGalleryAndNoSticker() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PhotoEditorActivity activity = openPanel("stickercancel");
        activity.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the media row the editor made for the shot; after the cancel, a query on
        // it must return no rows.
        Uri row = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        try (Cursor rows = activity.getContentResolver().query(row, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertNull(layers(activity));
        assertExpanded(activity);
    }

    private static RecyclerView grid(PhotoEditorActivity activity) {
        return activity.findViewById(R.id.sticker_grid);
    }

    private static StickerFilter layers(PhotoEditorActivity activity) {
        // Looks only at the current history entry's filters and returns the first StickerFilter,
        // or null when there is none.
        for (ImageFilter filter : activity.getEditorView().getHistory().current()) {
            if (filter instanceof StickerFilter) {
                return (StickerFilter) filter;
            }
        }
        return null;
    }
}
