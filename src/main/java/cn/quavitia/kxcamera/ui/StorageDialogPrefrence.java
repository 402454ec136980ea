package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

import cn.quavitia.kxcamera.PrefKeys;

/**
 * Preference that opens the storage selection dialog
 */
public class StorageDialogPrefrence extends Preference implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, StorageDialog.OnStorageSelectedListener {

    private Context context;

    public StorageDialogPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        F0(this);
        E0(this);
    }


    private void showStorageDialog() {
        // A new dialog is built on every click, with this preference as its selection listener.
        new StorageDialog(context, this).show();
    }

    @Override
    public void onStorageSelected(String title) {
        // Picking the storage that is already stored does nothing. Only a different title goes
        // through s0, h and V.
        if (!TextUtils.equals(G(PrefKeys.STORAGE), title)) {
            s0(title);
            h(title);
            V();
        }
    }

    @Override
    protected void Z(androidx.preference.j_2 preferenceManager) {
        super.Z(preferenceManager);
        H0(G(PrefKeys.STORAGE));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        if (preference == this) {
            H0(value);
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
    public void b0(androidx.preference.l holder) {
        super.b0(holder);
    }
}
