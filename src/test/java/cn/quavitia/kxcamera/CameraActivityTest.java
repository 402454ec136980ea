/*
 * Runs the camera screen under Robolectric with shadowed camera, EGL and GL surface classes. It
 * covers opening and releasing the camera, picture sizes after a failed renderer probe, shots
 * saved to MediaStore with EXIF tags, two shots in one second, the thumbnail's links into the
 * gallery, tap-to-focus before a capture, and filter picking. The static helpers are shared: the
 * setUp of each camera test class calls startWithCamera, which clears process-wide singletons and
 * registers a JPEG for the camera, and waitFor polls for results that appear after other threads
 * finish.
 */
package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.fenvaro.cfilters.FilterEffect;
import com.fenvaro.cfilters.OffScreenRender;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import filter.camera.snap.photo.video.panorama.R;
import host.CameraStandIns;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;
import android.content.Intent;
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;
import photos.util.StoragePermissions;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class})
public class CameraActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startWithCamera(app);
    }

    /** A fresh start with the stand-ins, whose camera takes a plain 80x60 JPEG. */
    static void startWithCamera(Application app) throws IOException {
        // The singletons are cleared before the camera bytes are registered, so nothing in this
        // test reaches a context from an earlier one.
        startFresh();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new BufferedImage has all its pixels zero, so this encodes an all-black 80x60 JPEG on
        // the host JVM.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
        CameraStandIns.register(app, out.toByteArray());
    }

    /** The settings store lives as long as the process, and each test is a new app. */
    /** The settings and the battery monitor keep the context of the test that made them; a camera test starts without. */
    public static void startFresh() {
        // Both static fields are set by name through reflection, so renaming either field makes
        // ReflectionHelpers throw here.
        ReflectionHelpers.setStaticField(CameraPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryMonitor.class, "instance", null);
    }

    /** Idles the main looper until the condition holds (up to 20 s, for a loaded machine); the camera UI also works on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no idling.
        // 2000 rounds of 10 ms come to about 20 s, not counting the idling itself.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the time runs out, the test fails with an AssertionError instead of going on.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void resumeOpensTheCameraAndStartsThePreviewAndPauseClosesIt() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // getLastOpened is null until a camera opens, so the null check has to come before
        // shadowOf.
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());

        Camera.Parameters parameters = ShadowJpegCamera.getLastOpened().getParameters();
        // The largest 4:3 picture size within the renderer's limit, the preview of the same shape.
        assertEquals(800, parameters.getPictureSize().width);
        assertEquals(600, parameters.getPictureSize().height);
        // 4 × 240 = 960 = 3 × width holds only for a preview width of 320, a 4:3 match for a
        // height of 240.
        assertEquals(4 * 240, 3 * parameters.getPreviewSize().width);
        // Parameters are strings, so the flag is compared as "false".
        assertEquals("false", parameters.get("recording-hint"));

        controller.pause();
        // Pausing both stops the preview and releases the camera.
        assertFalse(shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        assertTrue(shadowOf(ShadowJpegCamera.getLastOpened()).isReleased());
        controller.stop().destroy();
    }

    /** EGL that cannot start, so the renderer's size probe fails. */
    @Implements(EGL14.class)
    public static class ShadowFailingEgl extends ShadowEglProbe {
        /**
         * Only eglInitialize is overridden; extending ShadowEglProbe keeps that shadow's other EGL
         * methods in this test.
         */
        @Implementation
        protected static boolean eglInitialize(EGLDisplay display, int[] major, int majorOffset, int[] minor, int minorOffset) {
            return false;
        }
    }

    @Test
    @Config(shadows = {ShadowJpegCamera.class, ShadowFailingEgl.class, ShadowGlSurface.class})
    public void whenTheRenderersProbeFailsThePicturesStayWithinTheMinimumSize() throws Exception {
        // The probe is finished when initialized is true and maxSize is still null. The test waits
        // for that before building the activity, so the sizes it checks follow the failed probe.
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(OffScreenRender.class, "initialized")
                && ReflectionHelpers.getStaticField(OffScreenRender.class, "maxSize") == null);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // A further second of looper time runs delayed work after the camera opens, before the
        // stored sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(800, ShadowJpegCamera.getLastOpened().getParameters().getPictureSize().width);
        // The stored list joins width x height pairs with commas, smallest first, and stops at
        // 800x600.
        assertEquals("320x240,640x480,800x600",
                CameraPreferences.getInstance(app).getString("pref_pic_size_supported_back", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void shutterClickSavesThePictureWithItsCompassTagsAndShowsItsThumbnail() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // The compass reading is sent before the shutter, and the EXIF tags asserted below show
        // it: direction 90 with reference "M", which EXIF uses for a magnetic bearing.
        CameraStandIns.sendCompassReading(app);

        activity.findViewById(R.id.shutter_button).performClick();
        // getLastUri stays null until the picture has been saved.
        waitFor(() -> activity.getLastUri() != null);

        Uri uri = activity.getLastUri();
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            String title = row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
            assertTrue(title.startsWith("IMG_"));
            assertTrue(row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)) > 0);
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)));
            File file = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
            // The SIZE column must equal the length of the file on disk, and the file name is the
            // title plus ".jpg".
            assertEquals(file.length(), row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
            assertEquals(title + ".jpg", file.getName());
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
            // The tolerance of 0.5 allows for EXIF storing the direction as a rational number.
            assertEquals(90.0, exif.getAttributeDouble(ExifInterface.TAG_GPS_IMG_DIRECTION, -1), 0.5);
        }
        ImageView thumbnail = activity.findViewById(R.id.image_thumb);
        // The thumbnail loads after the save, so the test polls until the view holds a bitmap.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        controller.pause().stop().destroy();
    }

    @Test
    public void twoShotsInOneSecondLeaveTwoPicturesUnderTwoNames() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // The shots start as a second of the clock begins, so both fall in it.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // If the clock reads 12.300 s, for example, the sleep above lasts 700 ms, and both clicks
        // follow early in second 13.
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);
        Uri first = activity.getLastUri();
        activity.findViewById(R.id.shutter_button).performClick();
        // getLastUri is already set by the first shot, so the second one is detected by the URI
        // changing.
        waitFor(() -> !first.equals(activity.getLastUri()));

        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The fresh start leaves no other image rows, so exactly these two are counted.
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            File one = new File(rows.getString(rows.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
            // Dividing DATE_TAKEN by 1000 gives whole seconds; both rows share that second yet
            // point to different files that both exist.
            long second = rows.getLong(rows.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)) / 1000;
            rows.moveToNext();
            File other = new File(rows.getString(rows.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
            assertEquals(second, rows.getLong(rows.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)) / 1000);
            assertFalse(one.equals(other));
            assertTrue(one.exists() && other.exists());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theThumbnailOpensTheGalleryThenTheLastPicture() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // Before any shot, the thumbnail opens the gallery home. getNextStartedActivity consumes
        // that intent, so the next call sees only later starts.
        activity.findViewById(R.id.thumbnail).performClick();
        assertEquals(GalleryHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With storage permission granted and a picture taken, the thumbnail opens the detail
        // screen with that picture's URI as its data.
        shadowOf(app).grantPermissions(StoragePermissions.INSTANCE.getStoragePermissions());
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);
        activity.findViewById(R.id.thumbnail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(activity.getLastUri(), detail.getData());
        controller.pause().stop().destroy();
    }

    @Test
    public void aShutterClickDuringTapToFocusCapturesOnceTheFocusEnds() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        Camera camera = ShadowJpegCamera.getLastOpened();
        // The focus manager learns the preview's size half a second after the camera opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The tap is aimed at the center of the overlay.
        View overlay = activity.findViewById(R.id.render_overlay);
        float x = overlay.getWidth() / 2f;
        float y = overlay.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, which asks the camera to
        // focus on one area.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(1, camera.getParameters().getFocusAreas().size());

        activity.findViewById(R.id.shutter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A shutter press while the focus is running saves nothing yet.
        assertNull(activity.getLastUri());

        // Reporting a successful focus through the shadow lets the waiting capture go on.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitFor(() -> activity.getLastUri() != null);
        controller.pause().stop().destroy();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measuring at exactly 2000x200 and laying out makes the list bind its rows. Without it,
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickingAnArtItemGivesThePictureItsFilter() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());

        activity.findViewById(R.id.menu_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = activity.findViewById(R.id.editor_fxRecyclerView_cover);
        // The catalogue's None and Color categories, then the built-in art, funny and vignette.
        assertEquals(5, categories.getAdapter().getItemCount());
        clickRow(categories, 2);
        RecyclerView items = activity.findViewById(R.id.editor_fxRecyclerView);
        assertEquals(7, items.getAdapter().getItemCount());
        clickRow(items, 2);

        // currentModule and filter are private fields read by reflection, and the filter is set
        // after the click, so the test waits for it.
        PhotoModule module = ReflectionHelpers.getField(activity, "currentModule");
        waitFor(() -> ReflectionHelpers.getField(module, "filter") != null);
        FilterEffect filter = ReflectionHelpers.getField(module, "filter");
        assertEquals(0x10008, filter.getType());

        // The Color category's items are lookup tables that take an intensity: the bar sets the module's strength.
        clickRow(categories, 0);
        // Back from the item list returns to the categories before category 1 is picked.
        activity.findViewById(R.id.editor_detail_back).performClick();
        clickRow(categories, 1);
        clickRow(items, 1);
        waitFor(() -> ((FilterEffect) ReflectionHelpers.getField(module, "filter")).getType() == 256);
        SeekBar bar = activity.findViewById(R.id.filter_seek_bar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_seek_container).getVisibility());
        bar.setProgress(40);
        // Progress 40 comes out as a strength of 0.4.
        assertEquals(0.4f, (float) ReflectionHelpers.getField(module, "filterStrength"), 0.001f);
        controller.pause().stop().destroy();
    }

    @Test
    public void theSameSlotInAnotherCategoryGivesThatCategorysFilter() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        PhotoModule module = ReflectionHelpers.getField(activity, "currentModule");

        activity.findViewById(R.id.menu_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = activity.findViewById(R.id.editor_fxRecyclerView_cover);
        RecyclerView items = activity.findViewById(R.id.editor_fxRecyclerView);
        // Slot 2 of category 1 and slot 2 of category 2 give the two different filter types 256
        // and 0x10008.
        clickRow(categories, 1);
        clickRow(items, 2);
        waitFor(() -> ReflectionHelpers.getField(module, "filter") != null
                && ((FilterEffect) ReflectionHelpers.getField(module, "filter")).getType() == 256);
        // The third item of the art category, after the third of the Color category.
        activity.findViewById(R.id.editor_detail_back).performClick();
        clickRow(categories, 2);
        clickRow(items, 2);
        waitFor(() -> ((FilterEffect) ReflectionHelpers.getField(module, "filter")).getType() == 0x10008);
        controller.pause().stop().destroy();
    }
}
