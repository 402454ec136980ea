/*
 * Builds one RadioSeekBarPreference row per icon preference in a PreferenceGroup and coordinates
 * the rows. While one row reports a selection, every row with a different key is hidden, and
 * clearing the selection shows them all again. Rows register the panel as their listener in
 * populate, which is the only place items is filled.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.quavitia.kxcamera.IconListPreference;
import cn.quavitia.kxcamera.PreferenceGroup;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsPanel2 extends LinearLayout implements
        RadioSeekBarPreference.PreferenceSelectionListener {
    private LayoutInflater inflater;
    private List<RadioSeekBarPreference> items;
    private LayoutParams layoutParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);

    public SettingsPanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingsPanel2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SettingsPanel2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Hides rows with View.INVISIBLE, so they keep their space and the layout does not shift. Rows
     * without a preference stay visible, and nothing changes if the selected row has no
     * preference.
     */
    @Override
    public void onPreferenceSelected(RadioSeekBarPreference p) {
        if (null != p) {
            IconListPreference selectedPref = p.getPreference();
            if (null != selectedPref) {
                String selectedKey = selectedPref.getKey();
                for (RadioSeekBarPreference r : items) {
                    IconListPreference preference = r.getPreference();
                    if (null != preference && !selectedKey.equals(preference.getKey())) {
                        r.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onSelectionCleared(RadioSeekBarPreference current) {
        for (RadioSeekBarPreference r : items) {
            r.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces all rows; a null group just leaves the panel empty. Keys with no icon preference
     * are skipped, and insertIndex matches the row count, so rows keep the group's key order.
     */
    public void populate(PreferenceGroup group) {
        removeAllViews();
        items.clear();
        if (null != group) {
            int insertIndex = 0;
            for (String key : group.collectKeys()) {
                IconListPreference preference = group.findIconPreferenceByKey(key);
                if (null != preference) {
                    RadioSeekBarPreference target = (RadioSeekBarPreference) inflater
                            .inflate(R.layout.settings_panel_item, this, false);
                    target.setListener(this);
                    target.setPreference(preference);
                    addView(target, insertIndex);
                    items.add(target);
                    insertIndex++;
                }
            }
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Passes the enabled state to each row built by populate.
     */
    public void setEnable(boolean paramBoolean) {
        for (RadioSeekBarPreference localRadioSeekBarPreference : this.items) {
            localRadioSeekBarPreference.setEnabled(paramBoolean);
        }
    }
}
