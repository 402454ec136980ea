/*
 * Checks that CameraPreferences keeps flash mode apart for each camera id while record location is
 * shared by every camera and stored in the app's default preferences file.
 */
package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {

    @Test
    public void perCameraKeysFollowTheCameraAndGlobalKeysAreShared() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the singleton's static field makes getInstance build a new instance here, so
        // nothing stored by an earlier test or camera selection carries over.
        ReflectionHelpers.setStaticField(CameraPreferences.class, "instance", null);
        CameraPreferences prefs = CameraPreferences.getInstance(context);

        // switchSpecificPrefs must come before the writes so that the per-camera flash key lands
        // in camera 0's store.
        prefs.switchSpecificPrefs(context, 0);
        prefs.putString("pref_camera_flashmode_key", "on");
        prefs.putString("pref_camera_recordlocation_key", "on");

        prefs.switchSpecificPrefs(context, 1);
        prefs.putString("pref_camera_flashmode_key", "off");
        // Camera 1's own flash value is read back, while record location, written under camera 0,
        // is still visible.
        assertEquals("off", prefs.getString("pref_camera_flashmode_key", null));
        assertEquals("on", prefs.getString("pref_camera_recordlocation_key", null));

        prefs.switchSpecificPrefs(context, 0);
        assertEquals("on", prefs.getString("pref_camera_flashmode_key", null));
        // getSharedPrefs opens each camera's store directly, whichever camera is currently
        // selected, so these two lines show the two values sit in separate files.
        assertEquals("on", CameraPreferences.getSharedPrefs(context, 0).getString("pref_camera_flashmode_key", null));
        assertEquals("off", CameraPreferences.getSharedPrefs(context, 1).getString("pref_camera_flashmode_key", null));
        assertEquals("on", context.getSharedPreferences(CameraPreferences.getDefaultPrefsName(context), Context.MODE_PRIVATE)
                .getString("pref_camera_recordlocation_key", null));
    }
}
