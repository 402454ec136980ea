/*
 * Lets the user pick a picture size for the front or back camera from a dialog list, and keeps the
 * preference summary showing the chosen size. When attached, it reads the comma-separated list of
 * supported sizes for the camera named by its key. It drops sizes without an aspect ratio, groups
 * the rest by ratio largest first, thins crowded groups, and fills the parallel displayNames and
 * sizeValues arrays. A click opens a dialog listing those names, and picking one stores its value
 * and updates the summary. The value lives under "pref_picture_size" in per-camera shared
 * preferences when they are available, otherwise through this preference's own key.
 */
package cn.quavitia.kxcamera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavitia.kxcamera.AspectRatio;
import cn.quavitia.kxcamera.CameraPreferences;
import cn.quavitia.kxcamera.PictureSize;
import cn.quavitia.kxcamera.util.MultiValueMap;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * SizeDialogPrefrence for camera resolutions
 */
public class SizeDialogPrefrence extends Preference implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Context context;
    private AlertDialog sizeDialog;
    /**
     * Per-camera shared preferences, set only when the data store is a CameraPreferences and the
     * key names the front or back size; while null, reads and writes go through this preference's
     * own key.
     */
    private SharedPreferences prefs;
    /**
     * Parallel arrays filled when attached: entry i of displayNames labels the stored value at
     * entry i of sizeValues. Both stay null when no supported-size list was found, and then no
     * dialog opens.
     */
    private CharSequence[] displayNames, sizeValues;

    /**
     * Registers itself as its own click and change listener, so a click opens the size dialog and
     * a change sets the summary.
     */
    public SizeDialogPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnPreferenceClickListener(this);
        setOnPreferenceChangeListener(this);
    }

    /**
     * Store the selected Index of the Size
     *
     * @param index PictureSize index of the displayName and valure arrays
     */
    private void saveSize(int index) {
        // An index outside sizeValues, or a call before the arrays exist, stores nothing.
        if (sizeValues != null && index >= 0 && index < sizeValues.length) {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_picture_size", String.valueOf(sizeValues[index]));
                editor.apply();
            } else {
                // Without per-camera preferences the value is persisted under this preference's
                // key.
                persistString(String.valueOf(sizeValues[index]));
            }
        }
    }

    /**
     * Show Size SizeDialog
     */
    private void showSizeDialog() {
        // Reads the stored value from the per-camera preferences, or else from the data store
        // under this preference's key.
        String sizeValue = null;
        if (prefs != null) {
            sizeValue = prefs.getString("pref_picture_size", null);
        } else {
            PreferenceDataStore dataStore = getPreferenceDataStore();
            if (dataStore != null) {
                sizeValue = dataStore.getString(getKey(), null);
            }
        }
        // With no stored size the dialog is still shown, and no stored entry matches.
        if (sizeValues == null) {
            return;
        }
        // Finds the stored value's position; if nothing matches, the list highlights the first
        // entry instead.
        int checkedIndex = -1;
        for (int i = 0; i < sizeValues.length; i++) {
            if (sizeValue != null && sizeValue.equals(sizeValues[i])) {
                checkedIndex = i;
                break;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.preference_size, null);
        RecyclerView recyclerView = view.findViewById(R.id.size_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        PictureSizeAdapter adapter = new PictureSizeAdapter(displayNames, sizeValues, checkedIndex == -1 ? 0 : checkedIndex);
        // Choosing a row closes the dialog, stores that row's value and shows its name as the
        // summary.
        adapter.setOnSizeClickListener(new PictureSizeAdapter.OnSizeClickListener() {
            @Override
            public void onSizeClick(int position) {
                if (sizeDialog != null) {
                    sizeDialog.dismiss();
                }
                saveSize(position);
                onSizeSelected(position);
            }
        });
        recyclerView.setAdapter(adapter);
        // Closing with the button or by cancelling leaves the stored size unchanged; only a row
        // click saves.
        sizeDialog = new AlertDialog.Builder(context).setTitle(R.string.pref_camera_picturesize_title)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setView(view)
                .setCancelable(true).create();
        sizeDialog.show();
    }

    /**
     * SizeDialogPrefrence item has been selected
     *
     * @param index PictureSize index of the displayName and valure arrays
     */
    public void onSizeSelected(int index) {
        // Ignores an index outside displayNames; otherwise the summary shows that size's display
        // name.
        if (displayNames != null && index >= 0 && index < displayNames.length) {
            setSummary(String.valueOf(displayNames[index]));
        }
    }

    /**
     * Only the keys "pref_picture_size_front" and "pref_picture_size_back" load a size list; any
     * other key leaves the arrays null. The data store is read here without a null check, so it
     * must already be set.
     */
    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        PreferenceDataStore dataStore = getPreferenceDataStore();
        String sizeStr = null;
        if ("pref_picture_size_front".equals(getKey())) {
            sizeStr = dataStore.getString("pref_pic_size_supported_front", null);
            if (dataStore instanceof CameraPreferences) {
                prefs = CameraPreferences.getSharedPrefs(context, Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        } else if ("pref_picture_size_back".equals(getKey())) {
            sizeStr = dataStore.getString("pref_pic_size_supported_back", null);
            if (dataStore instanceof CameraPreferences) {
                prefs = CameraPreferences.getSharedPrefs(context, Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }
        if (sizeStr != null) {
            // Each token must read WIDTHxHEIGHT: "4000x3000" splits at index 4 into 4000 and 3000.
            // A token without an 'x' makes substring throw, and a non-numeric part makes parseInt
            // throw.
            StringTokenizer tokenizer = new StringTokenizer(sizeStr, ",");
            List<PictureSize> sizeList = new ArrayList<PictureSize>();
            while (tokenizer.hasMoreElements()) {
                String str = tokenizer.nextToken();
                int i = str.indexOf('x');
                String w = str.substring(0, i);
                String h = str.substring(i + 1);
                PictureSize ps = new PictureSize(Integer.parseInt(w), Integer.parseInt(h));
                if (ps.aspectRatio != null) {
                    sizeList.add(new PictureSize(Integer.parseInt(w), Integer.parseInt(h)));
                }
            }
            // First orders every size by pixel area, largest first.
            Collections.sort(sizeList, new Comparator<PictureSize>() {
                @Override
                public int compare(PictureSize lhs, PictureSize rhs) {
                    int value1 = lhs.width * lhs.height;
                    int value2 = rhs.width * rhs.height;
                    return value2 - value1;
                }
            });
            // Collections.sort is stable, so this second sort by aspectRatio.min, larger first,
            // keeps each ratio's sizes largest first. The difference is scaled by 1000 and
            // truncated, so ratios less than 0.001 apart compare equal.
            Collections.sort(sizeList, new Comparator<PictureSize>() {
                @Override
                public int compare(PictureSize lhs, PictureSize rhs) {
                    double ratio1 = lhs.aspectRatio.min;
                    double ratio2 = rhs.aspectRatio.min;
                    return (int) (1000.0 * (ratio2 - ratio1));
                }
            });
            // Sizes are added largest first within each ratio, so every group starts with its
            // biggest size.
            MultiValueMap<AspectRatio, PictureSize> map = new MultiValueMap<>();
            for (PictureSize size : sizeList) {
                if (size.aspectRatio != null)
                    map.put(size.aspectRatio, size);
            }
            List<String> displayNamesList = new ArrayList<>(map.size());
            List<String> sizeValuesList = new ArrayList<>(map.size());
            for (AspectRatio ratio : map.keys()) {
                List<PictureSize> list = map.get(ratio);
                // Keep at most four sizes per ratio unless neighbours differ by at least 1.3x
                for (int i = 0; list.size() > 4 && list.size() > i + 1; ) {
                    PictureSize size1 = list.get(i);
                    PictureSize size2 = list.get(i + 1);
                    double mp1 = size1.megaPixels;
                    double mp2 = size2.megaPixels;
                    // Example: megapixels 12, 10, 8, 5, 3 give 12/10 = 1.2, under 1.3, so 10 is
                    // removed, leaving four sizes and ending the loop. With 12, 8, 5, 3, 2 every
                    // neighbour ratio is at least 1.3, so all five stay.
                    double ratio12 = mp1 / mp2;
                    if (ratio12 < 1.3) {
                        list.remove(i + 1);
                    } else {
                        i++;
                    }
                }

                // Groups are appended one after another, so both lists share the same grouped
                // order and stay index-aligned.
                for (PictureSize size1 : list) {
                    sizeValuesList.add(size1.getValue());
                    displayNamesList.add(size1.getDisplayName(context));
                }
            }

            displayNames = new String[displayNamesList.size()];
            sizeValues = new String[sizeValuesList.size()];
            displayNamesList.toArray(displayNames);
            sizeValuesList.toArray(sizeValues);
        }
        // Sets the initial summary to the stored size's name when that value is in the list;
        // otherwise the summary is left as it was.
        String value = null;
        if (prefs != null) {
            value = prefs.getString("pref_picture_size", null);
        } else {
            value = dataStore.getString(getKey(), null);
        }
        if (value != null && displayNames != null) {
            for (int i = 0; i < sizeValues.length; i++) {
                if (value.equals(sizeValues[i])) {
                    setSummary(displayNames[i]);
                    break;
                }
            }
        }
    }

    /**
     * Shows the raw new value as the summary and accepts the change only when it concerns this
     * preference.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        if (preference==this){
            setSummary(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A NullPointerException while building the dialog is discarded, and the click is still
        // reported as handled.
        try {
            showSizeDialog();
        } catch (NullPointerException ignored) {
        }
        return true;
    }}
