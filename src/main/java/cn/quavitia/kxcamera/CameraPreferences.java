/*
 * Keeps camera settings in two preference files: one shared file and one file for the camera
 * chosen by switchSpecificPrefs. Reads of a key go to the shared file when isGlobalKey accepts it
 * or the camera file lacks it; otherwise they go to the camera file. Writes go through
 * EditorWrapper, which sends each key to one file by the same test and then applies both editors.
 * Both files report changes here, and each change is passed to the registered listeners.
 * getInstance builds one instance from the first context it is given; until switchSpecificPrefs
 * runs, non-global reads return the caller's default and non-global writes are dropped.
 */
package cn.quavitia.kxcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraPreferences extends androidx.preference.PreferenceDataStore
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static CameraPreferences instance;

    /**
     * Only the first call's context is used to open the shared file; later calls return the same
     * object whatever context they pass.
     */
    public static CameraPreferences getInstance(Context context) {
        if (instance == null)
            instance = new CameraPreferences(context);
        return instance;
    }

    /**
     * Each context that built an instance maps to it; weak keys let an entry go once its context
     * is collected.
     */
    private static WeakHashMap<Context, CameraPreferences> instances = new WeakHashMap<Context, CameraPreferences>();
    /**
     * specificPrefs and specificEditor stay null until switchSpecificPrefs selects a camera file.
     */
    private SharedPreferences defaultPrefs, specificPrefs;
    private SharedPreferences.Editor defaultEditor, specificEditor;

    /**
     * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners
     * during dispatch without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener> listeners;
    private EditorWrapper editor;

    /**
     * Example: package "p" and cameraId 1 give "p_preferences_1".
     */
    public static String getPrefsName(Context context, int cameraId) {
        return "" + context.getPackageName() + "_preferences_" + cameraId;
    }
    public static String getDefaultPrefsName(Context context) {
        return "" + context.getPackageName() + "_preferences_camera";
    }
    /**
     * Opens a camera's own file directly, bypassing the global-key routing used by the getters.
     */
    public static SharedPreferences getSharedPrefs(Context context, int cameraId) {
        return context.getSharedPreferences(
                getPrefsName(context, cameraId),
                Context.MODE_PRIVATE);
    }

    private CameraPreferences(Context context) {
        this.defaultPrefs = context.getSharedPreferences(
                getDefaultPrefsName(context),
                Context.MODE_PRIVATE);
        // Stays registered for the life of the instance, so every change to the shared file
        // reaches the listeners.
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);
        defaultEditor = defaultPrefs.edit();
        synchronized (instances) {
            instances.put(context, this);
        }

        listeners = new CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();
        editor = new EditorWrapper();

        // Above API level Q (29), a stored "pref_camera_storage_key" is deleted from the shared
        // file at construction; apply writes it out asynchronously.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q && defaultPrefs.contains("pref_camera_storage_key")){
            defaultEditor.remove("pref_camera_storage_key");
            defaultEditor.apply();
        }
    }

    // Keys stored in the shared preferences rather than the per-camera ones.
    private static boolean isGlobalKey(String key) {
        // A null key throws NullPointerException at this first test, since key.equals is called
        // before the null-tolerant comparisons.
        return key.equals("pref_camera_id_key")
                || "pref_pic_size_supported_back".equals(key)
                || "pref_pic_size_supported_front".equals(key)
                || "pref_picture_size_front".equals(key)
                || "pref_picture_size_back".equals(key)
                || "pref_camera_recordlocation_key".equals(key)
                || "pref_camera_filter_intro".equals(key)
                || "filter_position".equals(key)
                || "pref_camera_storage_key".equals(key)
                || "pref_camera_effect_group".equals(key)
                || "pref_camera_effect_item".equals(key)
                || "pref_camera_effect_item_value".equals(key);
    }

    @SuppressLint("CommitPrefEdits")
    public void switchSpecificPrefs(Context context, int cameraId) {
        String sharedPrefsName = getPrefsName(context, cameraId);
        // Unregistering first means changes in the previously selected camera file are no longer
        // forwarded.
        if (specificPrefs != null) {
            specificPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        specificPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        specificPrefs.registerOnSharedPreferenceChangeListener(this);
        // One editor per switch, reused by every later write until the next switch.
        specificEditor = specificPrefs.edit();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Example: if the camera file has no "pref_x", its value comes from the shared file, so
        // shared values act as a fallback for each camera. If no camera file is selected, a
        // non-global key falls through to the caller's default.
        if (isGlobalKey(key) || specificPrefs != null
                && !specificPrefs.contains(key))
            return defaultPrefs.getBoolean(key, defaultValue);
        return specificPrefs != null ? specificPrefs.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Same routing as getBoolean, for floats.
     */
    public float getFloat(String key, float defaultValue){
        if (isGlobalKey(key) || specificPrefs != null
                && !specificPrefs.contains(key))
            return defaultPrefs.getFloat(key, defaultValue);
        return specificPrefs != null ? specificPrefs.getFloat(key, defaultValue) : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (isGlobalKey(key) || specificPrefs != null
                && !specificPrefs.contains(key))
            return defaultPrefs.getInt(key, defaultValue);
        return specificPrefs != null ? specificPrefs.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (isGlobalKey(key) || specificPrefs != null
                && !specificPrefs.contains(key))
            return defaultPrefs.getString(key, defaultValue);
        return specificPrefs != null ? specificPrefs.getString(key, defaultValue) : defaultValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // String sets cannot be read through this store.
        throw new UnsupportedOperationException();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // Each put applies at once, so both editors are flushed asynchronously after every single
        // write.
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    @Override
    public void putInt(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    @Override
    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Float write with the same routing and immediate apply as the overridden puts.
     */
    public void putFloat2(String key, float value){
        if (editor != null){
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    @Override
    public void putStringSet(String key, Set<String> values) {
        // Not applied, and EditorWrapper.putStringSet throws UnsupportedOperationException, so
        // this call throws whenever a camera is selected or not.
        if (editor != null) {
            editor.putStringSet(key, values);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called for changes in either file; the sharedPreferences argument tells listeners which
        // file changed.
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            listener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Presents both editors as one: puts pick one file by isGlobalKey, while clear, remove, apply
     * and commit act on both.
     */
    private class EditorWrapper implements SharedPreferences.Editor {
        @Override
        public SharedPreferences.Editor clear() {
            defaultEditor.clear();
            if (specificEditor != null)
                specificEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            boolean b = defaultEditor.commit();
            // The camera commit is written first in the expression so it runs even when the shared
            // commit failed; the result is true only if both succeed.
            if (specificEditor != null) b = specificEditor.commit() && b;
            return b;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            // A non-global key with no camera selected is silently dropped.
            if (isGlobalKey(key))
                defaultEditor.putBoolean(key, value);
            else if (specificEditor != null) specificEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            if (isGlobalKey(key))
                defaultEditor.putFloat(key, value);
            else if (specificEditor != null) specificEditor.putFloat(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            if (isGlobalKey(key))
                defaultEditor.putLong(key, value);
            else if (specificEditor != null) specificEditor.putLong(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            if (isGlobalKey(key))
                defaultEditor.putInt(key, value);
            else if (specificEditor != null) specificEditor.putInt(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            if (isGlobalKey(key))
                defaultEditor.putString(key, value);
            else if (specificEditor != null) specificEditor.putString(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // Removes from both files, because a key may sit in either one through the fallback
            // read path.
            defaultEditor.remove(key);
            if (specificEditor != null) specificEditor.remove(key);
            return this;
        }

        @Override
        public void apply() {
            defaultEditor.apply();
            if (specificEditor != null) specificEditor.apply();
        }
    }
}
