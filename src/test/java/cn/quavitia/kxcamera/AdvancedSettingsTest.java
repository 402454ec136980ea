/*
 * Checks that choices made on the advanced settings screen override those made from the camera's
 * own controls. The timer is set to 3 from the top menu and the timer sound is written off. The
 * camera is then paused while the settings screen changes both, and the resumed camera counts down
 * from the new value with tones. setUp reuses the fresh start from CameraActivityTest, and
 * clickRow taps a preference row, then idles so any dialog or toggle appears.
 */
package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static cn.quavitia.kxcamera.CameraActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import filter.camera.snap.photo.video.panorama.R;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class})
public class AdvancedSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CameraActivityTest.startWithCamera(app);
    }

    /** Clicks the screen's row at that position, as a tap does. */
    private static void clickRow(ListView list, int position) {
        // The row view is null and the position doubles as the id, so the screen handles the click
        // by position alone.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTimerAndTheTimerSoundPickedThereAreWhatTheOpenCameraCounts() throws Exception {
        ActivityController<CameraActivity> camera = CameraControlsTest.startCamera();
        CameraActivity activity = camera.get();
        // This camera's own timer from the top menu, and its timer sound as the camera's settings screen stores it.
        CameraControlsTest.clickMenu(activity, R.id.menu_main_time);
        CameraControlsTest.clickMenu(activity, R.id.time_3);
        // The sound is written off here, and the later click on row 2 is what leaves tones playing
        // at the shot.
        CameraPreferences.getInstance(activity).putBoolean("pref_camera_timer_sound_key", false);
        // The camera is paused while the settings screen is in front and resumed once that screen
        // is destroyed.
        camera.pause();

        // commit writes synchronously, so the storage path is in the default preferences file
        // before the screen is built and reads it.
        app.getSharedPreferences(CameraPreferences.getDefaultPrefsName(app), Context.MODE_PRIVATE).edit()
                .putString("pref_camera_storage_key", PrefKeys.getExternalStoragePath() + "/Pictures").commit();
        ActivityController<AdvancedSettings> controller = Robolectric.buildActivity(AdvancedSettings.class).setup();
        AdvancedSettings screen = controller.get();
        // The storage is shown under the name people know the shared storage by.
        assertEquals("/sdcard/Pictures", screen.findPreference("pref_camera_storage_key").getSummary().toString());
        ListView list = screen.getListView();
        // Row 1 opens the timer choice dialog, and item 3 of its list gives the "9 seconds"
        // summary.
        clickRow(list, 1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Preference timer = screen.findPreference("pref_camera_timer_key");
        assertEquals("9 seconds", timer.getSummary());
        // This toggles the row below the timer; the camera later plays tones even though the sound
        // was written off.
        clickRow(list, 2);
        // The settings screen is torn down fully before the camera resumes.
        controller.pause().stop().destroy();

        camera.resume();
        // The shutter is pressed only once the reopened camera previews.
        waitFor(() -> shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        activity.findViewById(R.id.shutter_button).performClick();
        // The countdown starts at 9, the settings screen's value, rather than the 3 picked from
        // the menu.
        assertEquals("9", ((TextView) activity.findViewById(R.id.remaining_seconds)).getText().toString());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        camera.pause().stop().destroy();
    }
}
