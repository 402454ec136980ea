package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import filter.camera.snap.photo.video.panorama.R;
import host.CameraStandIns;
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
        CameraStandIns.register(app, out.toByteArray());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CameraPreferences.class, "instance", null);
    }

    private static ActivityController<CameraActivity> startCamera() throws InterruptedException {
        return startCamera(null);
    }

    private static ActivityController<CameraActivity> startCamera(Intent intent) throws InterruptedException {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        return controller;
    }

    @Test
    public void theSelfTimerCountsDownAndCapturesAtZero() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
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
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        waitFor(() -> activity.getLastUri() != null);
        assertNotNull(activity.getLastUri());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTheLocationSettingOnThePhotoCarriesTheGpsFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CameraPreferences.getInstance(app).putBoolean("pref_camera_recordlocation_key", true);
        ActivityController<CameraActivity> controller = startCamera();
        CameraActivity activity = controller.get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);

        Camera.Parameters parameters = ShadowJpegCamera.getLastOpened().getParameters();
        assertEquals("48.5", parameters.get("gps-latitude"));
        assertEquals("2.25", parameters.get("gps-longitude"));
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
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", Uri.fromFile(output));
        ActivityController<CameraActivity> controller = startCamera(intent);
        CameraActivity activity = controller.get();

        activity.findViewById(R.id.shutter_button).performClick();
        View done = activity.findViewById(R.id.btn_done);
        waitFor(() -> activity.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        assertNull(activity.getLastUri());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(output.length() > 0);
        controller.pause().stop().destroy();

        ActivityController<CameraActivity> second = startCamera(new Intent("android.media.action.IMAGE_CAPTURE"));
        second.get().findViewById(R.id.shutter_button).performClick();
        waitFor(() -> second.get().findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        second.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(second.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second.get()).getResultCode());
        second.pause().stop().destroy();
    }
}
