/*
 * Preference whose click opens a StorageDialog and whose summary shows the stored storage choice.
 * The dialog reports a pick through onStorageSelected, which persists it and notifies listeners
 * only when it differs. This preference's own change listener then sets the summary to the new
 * value.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import cn.quavitia.kxcamera.PrefKeys;

/**
 * Preference that opens the storage selection dialog
 */
public class StorageDialogPrefrence extends Preference implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, StorageDialog.OnStorageSelectedListener {

    private Context context;

    public StorageDialogPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnPreferenceClickListener(this);
        setOnPreferenceChangeListener(this);
    }


    private void showStorageDialog() {
        new StorageDialog(context, this).show();
    }

    /**
     * The persisted value is read with PrefKeys.STORAGE as the default when nothing is stored.
     * Persisting, callChangeListener (which reaches onPreferenceChange and the summary) and
     * notifyChanged run only for a different title.
     */
    @Override
    public void onStorageSelected(String title) {
        if (!TextUtils.equals(getPersistedString(PrefKeys.STORAGE), title)) {
            persistString(title);
            callChangeListener(title);
            notifyChanged();
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // The summary starts as the persisted choice, or PrefKeys.STORAGE when none is stored.
        setSummary(getPersistedString(PrefKeys.STORAGE));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        if (preference == this) {
            setSummary(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        showStorageDialog();
        return true;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
