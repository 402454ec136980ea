package cn.quavitia.kxcamera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A node of the camera preference tree inflated from XML by PreferenceInflater. Values are kept
 * in the camera settings store.
 */
public abstract class CameraPreference {
    private final Context context;
    private CameraPreferences preferences;

    public CameraPreference(Context context, AttributeSet attrs) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CameraPreferences getPreferences() {
        if (preferences == null) {
            preferences = CameraPreferences.getInstance(context);
        }
        return preferences;
    }

    /**
     * Told about setting changes made on the settings screen.
     */
    public interface CameraSettingListener {
        void onSettingChanged(String key, String oldValue, String newValue);

        void onReferenceLineChanged();
    }
}
