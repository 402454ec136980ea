/*
 * Launcher entry that chooses the next screen: the permission screen on Android 6.0 and later when
 * hasRequiredPermissions reports false, otherwise the camera. configure sets timing and count
 * fields used by the base class, and onCreate stops before the base setup runs when the Play Core
 * missing-splits check reports true.
 */
package cn.quavitia.kxcamera;

import android.Manifest.permission;
import android.os.Build;
import android.os.Bundle;

import net.fenvaro.android.xmlparser.activity.BaseLauncherActivity;

public class LauncherActivity extends BaseLauncherActivity {

    @Override
    protected boolean isLauncher() {
        return true;
    }

    @Override
    protected Class getNextActivityClass() {
        // Runtime permissions start at API 23 (M); older versions grant them at install, so they
        // go straight to the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasRequiredPermissions()) {
            return PermissionActivity.class;
        } else {
            return CameraActivity.class;
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        // The three permissions the base class checks before choosing the next screen.
        return new String[]{
                permission.CAMERA,
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    protected void configure() {
        intervalMillis = 300L;
        delayMillis = 500L;
        maxCount = 5;
        enabled = true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Stop start-up when the Play Core split check reports true.
        if (com.google.android.play.core.missingsplits.MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return;
        }
        super.onCreate(bundle);
    }
}
