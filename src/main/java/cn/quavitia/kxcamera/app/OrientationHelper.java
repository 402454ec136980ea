/*
 * Tracks device rotation, snapped to 0, 90, 180 or 270 degrees, in the orientation field. A sensor
 * listener updates that field between enableOrientation and disableOrientation.
 */
package cn.quavitia.kxcamera.app;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationHelper {

    private Activity activity;

    private RotationListener orientationListener;

    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
        orientationListener = new RotationListener(activity);
    }

    private class RotationListener extends OrientationEventListener {

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // ORIENTATION_UNKNOWN readings, as when the device lies flat, keep the last snapped
            // value.
            if (degrees != ORIENTATION_UNKNOWN) {
                orientation = snapRotation(degrees, orientation);
            }
        }
    }

    // Snaps to the nearest multiple of 90 unless within 50 degrees of the previous rotation.
    private static int snapRotation(int degrees, int previous) {
        boolean changeDirection = true;
        if (previous != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Distance is measured both ways round the circle: 350 against a previous 0 gives
            // min(350, 10) = 10, which is below 50, so 0 is kept.
            int d = Math.abs(degrees - previous);
            changeDirection = Math.min(d, 360 - d) >= 50;
        }
        if (changeDirection) {
            // Rounds to the nearest quarter turn: 130 gives 175 / 90 * 90 = 90, and 320 gives 360
            // % 360 = 0.
            return (degrees + 45) / 90 * 90 % 360;
        }
        return previous;
    }

    public void disableOrientation() {
        orientationListener.disable();
    }

    public void enableOrientation() {
        Settings.System.getInt(
                activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        orientationListener.enable();
    }
}
