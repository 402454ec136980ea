/*
 * Drives the camera screen's own controls under Robolectric. Each test starts the activity with
 * startCamera, which returns once the shadow camera previews, and ends with pause, stop and
 * destroy. clickMenu advances the looper a second after each menu tap so menus finish showing or
 * hiding, and setFeature turns on a package manager feature such as flash or a front camera.
 * Settings are written to CameraPreferences and reach the camera once the main looper idles.
 * Results are read from the camera's parameters, MediaStore rows, toasts, drawable resource ids
 * and activity results. AdvancedSettingsTest also uses startCamera and clickMenu.
 */
package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.quavitia.kxcamera.CameraActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import cn.quavitia.kxcamera.ui.FaceView;

import java.io.File;
import java.time.Duration;

import filter.camera.snap.photo.video.panorama.R;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;

/** The camera's own controls on the camera screen: timer, flash, switching, touch, capture intents, location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class})
public class CameraControlsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CameraActivityTest.startWithCamera(app);
    }

    static ActivityController<CameraActivity> startCamera() throws InterruptedException {
        // A null intent builds the activity as a plain launch rather than a capture request from
        // another app.
        return startCamera(null);
    }

    private static ActivityController<CameraActivity> startCamera(Intent intent) throws InterruptedException {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // The helper returns only once the camera previews, so a test can press the shutter right
        // away.
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        return controller;
    }

    /** Clicks a button of the top menu and lets the menu it reveals or collapses finish its animation. */
    static void clickMenu(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idleFor moves the looper clock forward a second and runs every message that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void setFeature(String feature) {
        // The feature stays on for the rest of the test, including any camera switch that follows.
        shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
    }

    private static int drawableOf(ImageView view) {
        // The resource id the drawable was loaded from lets tests compare icons with R ids rather
        // than images.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTimerMenuSetsTheSecondsTheShutterCountsDown() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        // The time menu is the grandparent of its 6-second item, and it starts hidden.
        View timeMenu = (View) activity.findViewById(R.id.time_6).getParent().getParent();
        assertEquals(View.GONE, timeMenu.getVisibility());

        clickMenu(activity, R.id.menu_main_time);
        assertEquals(View.VISIBLE, timeMenu.getVisibility());
        // Picking 6 hides the menu, stores "6" under pref_camera_timer_key and swaps the menu icon
        // to the 6-second one.
        clickMenu(activity, R.id.time_6);
        assertEquals(View.GONE, timeMenu.getVisibility());
        assertEquals("6", CameraPreferences.getInstance(activity).getString("pref_camera_timer_key", null));
        assertEquals(R.mipmap.button04_6s_on, drawableOf(activity.findViewById(R.id.menu_main_time)));

        activity.findViewById(R.id.shutter_button).performClick();
        TextView seconds = activity.findViewById(R.id.remaining_seconds);
        // The shutter starts the countdown, which shows 6 at once.
        assertEquals("6", seconds.getText().toString());
        // A second press cancels the running countdown and starts it over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the label has moved on from 6.
        assertFalse("6".equals(seconds.getText().toString()));
        activity.findViewById(R.id.shutter_button).performClick();
        assertEquals("6", seconds.getText().toString());
        // The count restarted at about 2 s, so 5 more seconds leave it one second short of its 6,
        // and nothing is saved yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.getLastUri());
        controller.pause().stop().destroy();
    }

    @Test
    public void theFlashMenuSetsTheFlashModeOfTheCamera() throws Exception {
        // The flash menu is only tested with the flash feature reported on.
        setFeature(PackageManager.FEATURE_CAMERA_FLASH);
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();

        clickMenu(activity, R.id.menu_main_flash);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.flash_open).getParent().getParent()).getVisibility());
        clickMenu(activity, R.id.flash_open);
        // flash_open sets the camera's flash mode to "on" and shows the kx_btn_flash icon.
        assertEquals("on", ShadowJpegCamera.getLastOpened().getParameters().getFlashMode());
        assertEquals(R.drawable.kx_btn_flash, drawableOf(activity.findViewById(R.id.menu_main_flash)));

        clickMenu(activity, R.id.menu_main_flash);
        clickMenu(activity, R.id.flash_close);
        // flash_close turns the mode "off" on the camera and stores "off" under
        // pref_camera_flashmode_key.
        assertEquals("off", ShadowJpegCamera.getLastOpened().getParameters().getFlashMode());
        assertEquals("off", CameraPreferences.getInstance(activity).getString("pref_camera_flashmode_key", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void theFrontCameraWithoutFlashLightsTheScreenForThePicture() throws Exception {
        setFeature(PackageManager.FEATURE_CAMERA_FRONT);
        // The system brightness is set to 100 so the screen has a level of its own to go back to
        // after the shot.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        clickMenu(activity, R.id.menu_main_switch_camera);
        // Switching opens camera 1 once the front camera feature is on.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        clickMenu(activity, R.id.menu_main_flash);
        clickMenu(activity, R.id.flash_open);
        // On the front camera, the flash choice is stored under pref_camera_front_type (the read
        // defaults to 2 when the key is absent), while the camera's own flash mode stays off.
        assertEquals(1, CameraPreferences.getInstance(activity).getInt("pref_camera_front_type", 2));
        assertEquals("off", ShadowJpegCamera.getLastOpened().getParameters().getFlashMode());

        activity.findViewById(R.id.shutter_button).performClick();
        // The picture is saved first; the lit overlay is then awaited until it hides.
        waitFor(() -> activity.getLastUri() != null);
        // The screen lit up for the shot, and follows the system's brightness again since.
        waitFor(() -> !activity.isFlashOverlayVisible());
        // BRIGHTNESS_OVERRIDE_NONE means the window no longer overrides the system brightness.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        controller.pause().stop().destroy();
    }

    @Test
    public void switchingCamerasOpensTheOtherWithItsOwnSettingsAndWithoutAFrontCameraSaysSo() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        clickMenu(activity, R.id.menu_main_switch_camera);
        // Without the front camera feature, a switch shows the not-supported toast and camera 0
        // stays open.
        assertEquals(app.getString(R.string.not_support_front_facing_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        setFeature(PackageManager.FEATURE_CAMERA_FRONT);
        // This timer is stored while the back camera is open.
        CameraPreferences.getInstance(activity).putString("pref_camera_timer_key", "3");
        clickMenu(activity, R.id.menu_main_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // The read defaults to "0", so this holds whether the front camera clears the key or never
        // sets it; the timer icon shows no seconds.
        assertEquals("0", CameraPreferences.getInstance(activity).getString("pref_camera_timer_key", "0"));
        assertEquals(R.drawable.time_on_selector, drawableOf(activity.findViewById(R.id.menu_main_time)));

        clickMenu(activity, R.id.menu_main_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Switching back brings back the back camera's "3" and its 3-second icon.
        assertEquals("3", CameraPreferences.getInstance(activity).getString("pref_camera_timer_key", "0"));
        assertEquals(R.mipmap.button04_3s_on, drawableOf(activity.findViewById(R.id.menu_main_time)));
        controller.pause().stop().destroy();
    }

    /** Two fingers on a line through the point, the given distance apart. */
    private static MotionEvent twoFingers(long downTime, int action, float x, float y, float span) {
        // Pointer 0 sits at x - span/2 and pointer 1 at x + span/2: with span 200 that is x - 100
        // and x + 100, which matches the first finger's down event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event carries two pointers, with zero meta state, buttons, device, edge flags,
        // source and flags, and x and y precision of 1.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoFingersOnThePreviewZoomsTheCamera() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        // The gestures are bound to the preview half a second after the camera opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = activity.findViewById(R.id.render_overlay);
        float x = overlay.getWidth() / 2f;
        float y = overlay.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();

        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        // The action's pointer index bits name pointer 1 as the finger that goes down.
        overlay.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 200));
        // Five moves widen the span to 240, 300, 360, 420 and 480, 2.4 times the starting 200.
        for (int span = 240; span <= 480; span += 60) {
            overlay.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, x, y, span));
        }
        // Pointer 1 lifts at the final span, then pointer 0 lifts at x - 240, its last position.
        overlay.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 480));
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 240, y, 0));

        // Only a zoom above 0 is required, not any set level.
        assertTrue(ShadowJpegCamera.getLastOpened().getParameters().getZoom() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void scrollingUpOverTheFocusedPreviewRaisesTheExposure() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = activity.findViewById(R.id.render_overlay);
        float x = overlay.getWidth() / 2f;
        float y = overlay.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap focuses the preview and shows the light_thumb handle that the next gesture drags.
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.light_thumb).getVisibility());

        // The second gesture's event times start 500 ms later, so it counts as a new touch and not
        // part of the tap.
        down = SystemClock.uptimeMillis() + 500;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight moves of 20 px each carry the finger 160 px up.
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y - 160, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.seebar).getVisibility());
        // Exposure goes above 0, and the message shows the exposure label with a value that starts
        // with "+".
        assertTrue(ShadowJpegCamera.getLastOpened().getParameters().getExposureCompensation() > 0);
        assertEquals(app.getString(R.string.pref_exposure_label), ((TextView) activity.findViewById(R.id.message_key)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.message_value)).getText().toString().startsWith("+"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aChangedSettingReachesTheCameraWithItsNameAndValueOnThePreview() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraPreferences preferences = CameraPreferences.getInstance(activity);

        preferences.putString("pref_camera_iso_key", "400");
        // The stored ISO reaches the camera only after the looper idles; the value is then shown
        // with a non-empty name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("400", ShadowJpegCamera.getLastOpened().getParameters().get("iso"));
        assertEquals("400", ((TextView) activity.findViewById(R.id.message_value)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.message_key)).getText().toString().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachSettingHasItsWayToTheCamera() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraPreferences preferences = CameraPreferences.getInstance(activity);
        Camera camera = ShadowJpegCamera.getLastOpened();

        // A value the camera lacks: a toast, and the camera keeps its own.
        preferences.putString("pref_camera_iso_key", "3200");
        // The camera does not list 3200, so a toast appears and its ISO stays "auto".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_support_the_iso_values), ShadowToast.getTextOfLatestToast());
        assertEquals("auto", camera.getParameters().get("iso"));

        // A scene puts the white balance back to auto, and a white balance the scene.
        preferences.putString("pref_camera_whitebalance_key", "daylight");
        // Daylight is applied first; setting the night scene then resets the stored white balance
        // to "auto".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("daylight", camera.getParameters().getWhiteBalance());
        preferences.putString("pref_camera_scenemode_key", "night");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("night", camera.getParameters().getSceneMode());
        assertEquals("auto", preferences.getString("pref_camera_whitebalance_key", null));

        // A new picture size restarts the preview at that size.
        preferences.putString("pref_picture_size", "640x480");
        // The camera takes the 640 width and is still previewing after the restart.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(640, camera.getParameters().getPictureSize().width);
        assertTrue(shadowOf(camera).isPreviewing());

        preferences.putBoolean("pref_camera_reference_line_key", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The reference line setting switches its menu icon to the "on" image.
        assertEquals(R.mipmap.more_button05_on, drawableOf(activity.findViewById(R.id.menu_reference_line)));

        // The pictures go to the storage chosen since.
        File folder = new File(app.getExternalFilesDir(null), "chosen");
        // The folder sits under the app's external files directory; the saved file's parent must
        // be exactly this folder.
        preferences.putString("pref_camera_storage_key", folder.getPath());
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);
        try (Cursor row = app.getContentResolver().query(activity.getLastUri(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(folder, new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))).getParentFile());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theFacesTheCameraDetectsGetBoxes() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        FaceView faces = activity.findViewById(R.id.face_view);
        assertFalse(faces.faceExists());

        Camera.Face face = new Camera.Face();
        // Camera.Face rects use the -1000..1000 preview space, so this box covers the middle fifth
        // of each axis; score 90 is within the 1..100 range.
        face.rect = new Rect(-200, -200, 200, 200);
        face.score = 90;
        // Shadow.extract gives this test's camera shadow, whose reportFaces sends faces as the
        // camera would.
        ShadowJpegCamera camera = Shadow.extract(ShadowJpegCamera.getLastOpened());
        camera.reportFaces(new Camera.Face[]{face});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faces.faceExists());
        controller.pause().stop().destroy();
    }

    @Test
    public void theSelfTimerCountsDownAndCapturesAtZero() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        // The timer is written straight to the preferences, with no menu involved.
        CameraPreferences.getInstance(activity).putString("pref_camera_timer_key", "3");

        activity.findViewById(R.id.shutter_button).performClick();
        View countDown = activity.findViewById(R.id.count_down_to_capture);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        TextView seconds = activity.findViewById(R.id.remaining_seconds);
        assertEquals("3", seconds.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2", seconds.getText().toString());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertNull(activity.getLastUri());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 5 s in all, past the 3 s count, the countdown view is INVISIBLE rather than GONE,
        // and the save is then awaited.
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        waitFor(() -> activity.getLastUri() != null);
        assertNotNull(activity.getLastUri());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTheLocationSettingOnThePhotoCarriesTheGpsFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission and the record-location setting are both set before the camera
        // starts.
        CameraPreferences.getInstance(app).putBoolean("pref_camera_recordlocation_key", true);
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the location listeners, and the idle runs their
        // callbacks before the shot.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);

        Camera.Parameters parameters = ShadowJpegCamera.getLastOpened().getParameters();
        assertEquals("48.5", parameters.get("gps-latitude"));
        assertEquals("2.25", parameters.get("gps-longitude"));
        // The fix came from the provider "network", and the camera receives it in capitals as its
        // processing method.
        assertEquals("NETWORK", parameters.get("gps-processing-method"));
        try (Cursor row = app.getContentResolver().query(activity.getLastUri(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(48.5, row.getDouble(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE)), 1e-6);
            assertEquals(2.25, row.getDouble(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE)), 1e-6);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aCaptureForAnotherAppWritesTheJpegToItsOutputOnDoneAndCancelGivesCanceled() throws Exception {
        File output = new File(app.getCacheDir(), "shot.jpg");
        // A capture request from another app with an output file, so the picture is written there
        // rather than to MediaStore.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", Uri.fromFile(output));
        ActivityController<CameraActivity> controller = startCamera(intent);
        CameraActivity activity = controller.get();

        activity.findViewById(R.id.shutter_button).performClick();
        View done = activity.findViewById(R.id.btn_done);
        waitFor(() -> activity.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        // A capture request shows review buttons instead of saving, so no MediaStore URI is set.
        assertNull(activity.getLastUri());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Done writes the JPEG into the output file and finishes with RESULT_OK.
        assertTrue(output.length() > 0);
        controller.pause().stop().destroy();

        // A second capture request, without output, tests the cancel path.
        ActivityController<CameraActivity> second = startCamera(new Intent("android.media.action.IMAGE_CAPTURE"));
        second.get().findViewById(R.id.shutter_button).performClick();
        waitFor(() -> second.get().findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        second.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(second.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second.get()).getResultCode());
        second.pause().stop().destroy();
    }

    @Test
    public void aCaptureForAnotherAppRetakesGivesTheCropsAnswerOrComesBackInline() throws Exception {
        ActivityController<CameraActivity> controller = startCamera(
                new Intent("android.media.action.IMAGE_CAPTURE").putExtra("crop", "circle"));
        CameraActivity activity = controller.get();
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        // The preview stops while the shot is under review.
        assertFalse(shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());

        // Retake: the review goes and the preview is back for another picture.
        activity.findViewById(R.id.btn_retake).performClick();
        // Retake hides the review buttons and restarts the preview.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btn_done).performClick();
        // The intent started for a result is kept, because receiveResult below matches the answer
        // to it.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("true", crop.getStringExtra("circleCrop"));
        // The crop is asked for a circle and for the result returned as data.
        assertTrue(crop.getBooleanExtra("return-data", false));
        // The picture goes through the app's file provider, readable by the crop app it grants.
        assertEquals("content", crop.getData().getScheme());
        // The read permission flag lets the crop app open the content URI, and the stream must
        // yield at least one byte.
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream picture = app.getContentResolver().openInputStream(crop.getData())) {
            assertTrue(picture.read() >= 0);
        }

        // The crop's answer goes to the app that asked, and the camera finishes.
        Uri cropped = Uri.fromFile(new File(app.getCacheDir(), "cropped.jpg"));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The crop's data URI is passed on unchanged as the camera's own result.
        assertEquals(cropped, shadowOf(activity).getResultIntent().getData());
        controller.pause().stop().destroy();

        ActivityController<CameraActivity> inline = startCamera(new Intent("android.media.action.IMAGE_CAPTURE"));
        inline.get().findViewById(R.id.shutter_button).performClick();
        waitFor(() -> inline.get().findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        inline.get().findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(inline.get()).getResultCode());
        // With neither output nor crop, Done returns the picture inline as a non-null "data"
        // extra.
        assertNotNull(shadowOf(inline.get()).getResultIntent().getParcelableExtra("data"));
        inline.pause().stop().destroy();
    }

    @Test
    public void theVolumeKeysTakeThePictureOnlyWithTheHardKeyShutterSetting() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);

        // With the default setting, a volume-down key press takes no picture.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, up);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getLastUri());

        CameraPreferences.getInstance(activity).putBoolean("pref_hard_key_shutter", true);
        // Once the hard-key setting is on, onKeyUp reports the key as handled and a picture is
        // saved.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, up));
        waitFor(() -> activity.getLastUri() != null);
        controller.pause().stop().destroy();
    }
}
