/*
 * Drives the app's launch path under Robolectric. The launcher intent starts LauncherActivity,
 * which finishes and hands over to PermissionActivity, or goes straight to CameraActivity when the
 * storage and camera permissions are already granted. launch() runs that handover and returns the
 * intent it recorded, and startPermissionGate builds the gate from it. The tests then call
 * onRequestPermissionsResult themselves to play the user's answer. They check the request codes,
 * the follow-up media-location request, the settings dialog and where each path ends.
 */
package cn.quavitia.kxcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import filter.camera.snap.photo.video.panorama.R;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.quavitia.kxcamera.app.CameraApp;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The three permissions the gate requests together under request code 1. Granting all of them
     * on the shadow application is what lets the launcher skip the gate.
     */
    private static final String[] GATED = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Shared by every test; the first test checks that it is a CameraApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher from the launcher intent and answers the activity it hands over to. */
    private Intent launch() {
        // Resolved from the manifest's launcher entry, so the next assert ties the test to the
        // manifest as well as to the activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Advances the paused main looper by 500 ms so that a delayed handover posted by the
        // launcher runs. Without it the launcher would not be finishing and no started activity
        // would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(launcher.isFinishing());
        // Consumes the recorded intent, so each launch() call reads only its own handover.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private PermissionActivity startPermissionGate(Intent intent) {
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /**
     * Builds a grant-results array holding one value; for example, all(PERMISSION_DENIED, 3) gives
     * {-1, -1, -1}.
     */
    private static int[] all(int result, int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, result);
        return results;
    }

    @Test
    public void withoutPermissionsTheGateAsksAndGrantedGoesOnToTheCamera() {
        assertTrue(app instanceof CameraApp);
        // The application is expected to have stored itself as the editor launcher's context by
        // the time any activity starts.
        assertSame(app, PhotoEditorLauncher.appContext);
        PermissionActivity gate = startPermissionGate(launch());
        assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestCode);

        // Granted on the shadow first, so any check the gate makes while handling the result
        // agrees with the granted array passed next.
        shadowOf(app).grantPermissions(GATED);
        gate.onRequestPermissionsResult(1, GATED, all(PackageManager.PERMISSION_GRANTED, GATED.length));
        String[] mediaLocation = {Manifest.permission.ACCESS_MEDIA_LOCATION};
        // After the main grant, the gate asks separately for ACCESS_MEDIA_LOCATION under code 2.
        // The test denies it and still expects the camera, so that permission does not block the
        // handover.
        assertEquals(2, shadowOf(gate).getLastRequestedPermission().requestCode);
        gate.onRequestPermissionsResult(2, mediaLocation, all(PackageManager.PERMISSION_DENIED, 1));

        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void withThePermissionsTheLauncherGoesStraightToTheCamera() {
        shadowOf(app).grantPermissions(GATED);
        assertEquals(CameraActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void refusedForGoodTheDialogCancelsOrOpensTheAppSettings() {
        PermissionActivity gate = startPermissionGate(launch());
        // Denying all three under code 1 is expected to show an AlertDialog whose message begins
        // with the app name.
        gate.onRequestPermissionsResult(1, GATED, all(PackageManager.PERMISSION_DENIED, GATED.length));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.app_name)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(gate).peekNextStartedActivityForResult().intent;
        // The positive button may record more than one activity-for-result, so the loop drops
        // intents from the head until the application-details one is next.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            shadowOf(gate).getNextStartedActivityForResult();
            settings = shadowOf(gate).peekNextStartedActivityForResult().intent;
        }
        // That settings intent carries request code 3, and its package: data URI points at this
        // app's own details page.
        assertEquals(3, shadowOf(gate).getNextStartedActivityForResult().requestCode);
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // A second denial shows a fresh dialog; its negative button is expected to finish the
        // gate.
        gate.onRequestPermissionsResult(1, GATED, all(PackageManager.PERMISSION_DENIED, GATED.length));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
    }
}
