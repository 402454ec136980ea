/*
 * Gates the launch of CameraActivity on runtime permissions: it requests whichever of storage,
 * camera and, on Android 10 and up, media location are not yet granted. The first batch uses
 * request code 1. Its result either asks again, shows a dialog that leads to the app settings
 * page, or moves on. On Android 10 and up, a second request with code 2 asks for media location,
 * and its result, whatever it is, leads to the camera. A flag set when the settings page opens
 * makes onResume run the check again when the user comes back.
 */
package cn.quavitia.kxcamera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welnenor.WelneNor;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Fixed once at class load from the OS version, because ACCESS_MEDIA_LOCATION exists only from
     * Android 10 (Q).
     */
    private static String[] permissions = null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
    }

    /**
     * True only between opening the app settings page and the next onResume; cleared in onCreate
     * and when onResume consumes it.
     */
    private boolean pendingSettingsReturn;

    private void checkPermissions() {
        String[] requiredPermissions = getPermissions();

        /*
         * Collect the required permissions that are not granted yet
         */
        List<String> rejectedPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            // Only denied permissions go into the request, so a fully granted set makes no request
            // with code 1.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                rejectedPermissions.add(permission);
            }
        }

        if (rejectedPermissions.size() > 0) {
            String[] array = new String[rejectedPermissions.size()];
            rejectedPermissions.toArray(array);
            ActivityCompat.requestPermissions(this, array, 1);
        } else {
            // With everything granted on Android 10 and up, the hand-off to the camera goes
            // through the code 2 result handler; below Android 10 the restore and start run here
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 2);
            } else {
                WelneNor.restoreAllPrivateAlbum(this, null);
                startCameraActivity();
            }
        }
    }

    private void startCameraActivity() {
        Intent intent = new Intent(this, CameraActivity.class);
        // CameraActivity receives the same action this activity was launched with.
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        // Zero animations hide the switch, and finish removes this screen so Back does not return
        // to it.
        overridePendingTransition(0, 0);
        finish();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 3);
        // Request code 3 has no handler here; coming back is detected by onResume through this
        // flag.
        pendingSettingsReturn = true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The hint string is formatted with the app name as its argument.
        builder.setMessage(getResources().getString(R.string.hint_for_permission_grant, getResources().getString(com.umeng.umzid.R.string.app_name)));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel ends the activity without ever reaching the camera.
                finish();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        AlertDialog create = builder.create();
        create.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingSettingsReturn = false;
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            List<String> rejectedPermissionHint = new ArrayList<>();
            List<String> rejectedPermissionAlways = new ArrayList<>();
            // If grantResults is empty, the request was interrupted or cancelled, so the flow
            // stops here.
            if (grantResults.length == 0) {
                finish();
                return;
            }
            // grantResults[i] answers permissions[i], so each denied entry is sorted by its own
            // name.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // A false rationale after a denial usually means "don't ask again", so it goes
                    // to the permanent list. For example, camera denied once gives true and is
                    // asked again, while camera denied permanently gives false and shows the
                    // dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        rejectedPermissionHint.add(permissions[i]);
                    } else {
                        rejectedPermissionAlways.add(permissions[i]);
                    }
                }
            }

            // Permanent denials win: a single one shows the settings dialog even if other
            // permissions were only denied.
            if (rejectedPermissionAlways.size() > 0) {
                showPermissionDialog();
            } else if (rejectedPermissionHint.size() > 0) {
                // Asks again at once, and this repeats until every permission is granted or one is
                // denied permanently.
                checkPermissions();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 2);
                } else {
                    WelneNor.restoreAllPrivateAlbum(this, null);
                    startCameraActivity();
                }
            }
        } else if (requestCode == 2) {
            // The code 2 result is not inspected; the camera starts either way.
            WelneNor.restoreAllPrivateAlbum(this, null);
            startCameraActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSettingsReturn) {
            // Cleared before the check, so a later resume that is not a return from settings does
            // not check again.
            pendingSettingsReturn = false;
            checkPermissions();
        }
    }

    /**
     * checkPermissions reads the list through this protected method, so a subclass can supply its
     * own set.
     */
    protected String[] getPermissions() {
        return permissions;
    }
}
