/*
 * Settings screen that inflates its preferences from XML, binds them to the camera's own named
 * preferences file, and listens for changes to three of them: timer, storage path and timer sound.
 * onResume rewrites the timer and storage summaries from stored values. On change, the timer and
 * storage summaries are updated and the timer and timer-sound values are also written into
 * CameraPreferences. A timer-sound change is refused on Jelly Bean and older. Storage paths are
 * shown with the external storage path replaced by "/sdcard".
 */
package cn.quavitia.kxcamera;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import filter.camera.snap.photo.video.panorama.R;

public class AdvancedSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    Preference storagePreference;

    Preference timerPreference;
    Preference timerSoundPreference;
    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_setting_buttom);
        // The camera reads these settings from its own settings file.
        getPreferenceManager().setSharedPreferencesName(CameraPreferences.getDefaultPrefsName(this));
        // Inflation comes after setSharedPreferencesName so the inflated preferences read and
        // write the camera's file rather than the default one.
        addPreferencesFromResource(R.xml.advanced_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(com.umeng.umzid.R.string.app_name));

        toolbar.setNavigationIcon(R.mipmap.icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All three keys must exist in the XML; findPreference returns null for a missing key and
        // the listener calls below would then throw NullPointerException.
        storagePreference = (Preference) findPreference("pref_camera_storage_key");

        timerPreference = (Preference) findPreference("pref_camera_timer_key");
        timerSoundPreference = (Preference) findPreference("pref_camera_timer_sound_key");
        timerPreference.setOnPreferenceChangeListener(this);
        storagePreference.setOnPreferenceChangeListener(this);
        timerSoundPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar's up button; it is treated exactly like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("pref_camera_timer_key".equals(preference.getKey())) {
            // The timer value arrives as a string; "0" shows the "off" text, while "10" selects
            // the plural form for 10 with 10 substituted into it.
            int seconds = Integer.parseInt((String) newValue);
            String summary;
            if (seconds == 0) {
                summary = getResources().getString(R.string.setting_off);
            } else {
                summary = getResources().getQuantityString(
                        R.plurals.pref_camera_timer_entry, seconds, seconds);
            }
            timerPreference.setSummary(summary);
            // The camera reads the timer and its sound for the open camera first: they go there too.
            CameraPreferences.getInstance(this).putString(preference.getKey(), (String) newValue);
            return true;
        } else if ("pref_camera_storage_key".equals(preference.getKey())) {
            // Unlike the timer, the storage path is only saved by the framework and not copied
            // into CameraPreferences.
            String summary = convertStoragePath((String) newValue);
            storagePreference.setSummary(summary);
            return true;
        } else if ("pref_camera_timer_sound_key".equals(preference.getKey())) {
            // JELLY_BEAN is API 16, so devices at API 16 or lower get a toast and keep the old
            // value.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(AdvancedSettings.this, "It isn't available for your android version.", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // The timer-sound preference delivers a Boolean, so the cast assumes a two-state
                // preference such as a checkbox or switch.
                CameraPreferences.getInstance(this).putBoolean(preference.getKey(), (Boolean) newValue);
                return true;
            }
        } else {
            // Any other key attached to this listener is rejected and not saved.
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Summaries are rebuilt on each resume so they match the stored values after returning to
        // this screen.
        updateSummaries();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    private void updateSummaries() {
        SharedPreferences sharedPrefs = storagePreference.getSharedPreferences();
        String path = sharedPrefs.getString("pref_camera_storage_key", PrefKeys.DEFAULT_STORAGE_PATH);
        String summary = convertStoragePath(path);
        storagePreference.setSummary(summary);

        sharedPrefs = timerPreference.getSharedPreferences();
        // With no stored timer, "0" makes the summary read as off; a stored non-numeric string
        // would make parseInt throw.
        int seconds = Integer.parseInt(sharedPrefs.getString("pref_camera_timer_key", "0"));
        if (seconds == 0) {
            summary = getResources().getString(R.string.setting_off);
        } else {
            summary = getResources().getQuantityString(
                    R.plurals.pref_camera_timer_entry, seconds, seconds);
        }
        timerPreference.setSummary(summary);
    }

    private String convertStoragePath(String origin) {
        // replace changes every occurrence: if the external storage path is P, then P + "/DCIM" is
        // shown as "/sdcard/DCIM".
        return origin.replace(PrefKeys.getExternalStoragePath(), "/sdcard");
    }
}
