/*
 * Runs the panorama mode end to end inside CameraActivity. Shadows take the place of the camera,
 * EGL, GL surfaces, YUV images and the mosaic, and native graphics mode makes the JPEG compression
 * real. The test opens the photo camera and switches through the drawer to panorama, which
 * releases the photo camera and opens another once a preview texture is available. It then feeds
 * preview frames, stops the sweep, and checks the MediaStore row, the review image and the return
 * to the photo module. waitFor from CameraActivityTest polls the asynchronous steps.
 */
package cn.quavitia.kxcamera;

import static cn.quavitia.kxcamera.CameraActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.quavitia.kxcamera.ui.PanoProgressBar;
import filter.camera.snap.photo.video.panorama.R;
import host.CameraStandIns;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;
import host.ShadowMosaic;
import host.ShadowYuvImage;

/** The panorama from the camera's bottom drawer; the stitched picture is compressed for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class, ShadowYuvImage.class,
        ShadowMosaic.class})
public class PanoramaTest {

    @After
    public void tearDown() {
        // CameraPreferences keeps a static instance; clearing it by reflection stops the next test
        // from reusing this test's preferences.
        ReflectionHelpers.setStaticField(CameraPreferences.class, "instance", null);
    }

    @Test
    public void aSweepFromTheDrawersPanoramaIsGuidedStitchedSavedAndReviewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraStandIns.register(app, new byte[0]);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        // getLastOpened stays null until a camera is opened, hence the null check before shadowOf.
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        Camera photoCamera = ShadowJpegCamera.getLastOpened();

        // The top menu's drawer button, then the drawer's panorama entry.
        activity.findViewById(R.id.menu_main_drawer_btm).performClick();
        activity.findViewById(R.id.cc_drawer_panorama).performClick();
        // Panorama must release the photo camera first; the camera read after the texture callback
        // is a new one.
        assertTrue(shadowOf(photoCamera).isReleased());
        View panorama = activity.findViewById(R.id.panorama_root);
        TextureView preview = panorama.findViewById(R.id.preview_content);
        // The test calls the preview's listener itself, with a fresh texture and a 480x640 size,
        // and this is what makes panorama open its camera.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Camera camera = ShadowJpegCamera.getLastOpened();
        assertTrue(shadowOf(camera).isPreviewing());

        // The shutter starts the sweep; the preview frames move the progress along, and the guide points the way.
        activity.findViewById(R.id.shutter_button).performClick();
        // Five frames are enough for the progress bar to move past zero; their bytes are empty and
        // no assertion reads them.
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[0]);
        }
        PanoProgressBar progress = panorama.findViewById(R.id.pano_capture_progressBar);
        assertTrue(progress.getProgress() > 0);
        // The left guide arrow stays invisible during this sweep.
        assertEquals(View.INVISIBLE, panorama.findViewById(R.id.oration_img_left).getVisibility());

        // The shutter again ends it: stitched, saved and shown for review.
        activity.findViewById(R.id.shutter_button).performClick();
        // Stitching and saving run off the main thread; getLastUri becomes non-null once the
        // MediaStore row exists.
        waitFor(() -> activity.getLastUri() != null);
        try (Cursor row = app.getContentResolver().query(activity.getLastUri(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            int width = row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
            int height = row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
            // A stitched sweep is expected to be wider than tall, as read back from the saved
            // row's columns.
            assertTrue(width > height);
        }
        ImageView review = panorama.findViewById(R.id.pano_reviewarea);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertTrue(review.getDrawable() != null);
        // A moment later the preview is back for the next sweep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.preview_root).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_controls_2).getVisibility());

        // Back leaves the panorama: the photo module has the camera again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panorama.getVisibility());
        // Compared by identity with the panorama camera, because the photo module is expected to
        // open a different Camera object.
        waitFor(() -> ShadowJpegCamera.getLastOpened() != camera && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        // Takes the activity through pause, stop and destroy, so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
