package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /** The settings keep the context of the first test that asked for them; each test starts without. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CameraPreferences.class, "instance", null);
    }

    /** Clicks the screen's row at that position, as a tap does. */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTimerPickAndTheTimerSoundReachTheCameraSettingsWithTheirSummaries() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(CameraPreferences.getDefaultPrefsName(app), Context.MODE_PRIVATE).edit()
                .putString("pref_camera_storage_key", PrefKeys.getExternalStoragePath() + "/Pictures").commit();
        ActivityController<AdvancedSettings> controller = Robolectric.buildActivity(AdvancedSettings.class).setup();
        AdvancedSettings screen = controller.get();
        Preference timer = screen.findPreference("pref_camera_timer_key");
        assertEquals("Off", timer.getSummary());
        // The storage is shown under the name people know the shared storage by.
        assertEquals("/sdcard/Pictures", screen.findPreference("pref_camera_storage_key").getSummary().toString());

        ListView list = screen.getListView();
        clickRow(list, 1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6 seconds", timer.getSummary());

        clickRow(list, 2);
        CameraPreferences settings = CameraPreferences.getInstance(screen);
        settings.switchSpecificPrefs(screen, 0);
        assertEquals("6", settings.getString("pref_camera_timer_key", "0"));
        assertTrue(settings.getBoolean("pref_camera_timer_sound_key", false));
        controller.pause().stop().destroy();
    }
}
