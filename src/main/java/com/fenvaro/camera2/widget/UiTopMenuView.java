/*
 * Top bar of the camera screen with a flash toggle, a picture-size popup, settings and filter
 * buttons and a more-options popup, all looked up in onFinishInflate. bindPreferences stores the
 * preference group, picks the flash preference for the mode and lens, and shows and binds the
 * buttons for that mode. It then makes the bar visible unless the listener reports it locked.
 * Settings clicks, filter toggles and popup volume-key events go to the TopMenuActionListener,
 * which must be set before bindPreferences, since that method calls it unconditionally.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenvaro.camera2.CameraMode;
import com.fenvaro.camera2.widget.prefs.PopupGroupPrefsView;
import com.fenvaro.camera2.widget.prefs.PopupIconListPrefsView;
import com.fenvaro.camera2.widget.prefs.ToggleIconListPreferenceView;
import com.fenvaro.lib.cameracompat.preferences.CameraPreference;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;

import filter.camera.snap.photo.video.panorama.R;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class UiTopMenuView extends LinearLayoutCompat implements View.OnClickListener, PopupIconListPrefsView.SelectionListener,
        PopupGroupPrefsView.PopupListener {

    /**
     * isMenuLocked decides whether bindPreferences may show the bar; onFilterEnabled and
     * onFilterDisabled report each filter toggle.
     */
    public interface TopMenuActionListener {
        void onSettingClick();

        void onPopupDismissed();

        boolean isMenuLocked();

        void onFilterEnabled();

        void onFilterDisabled();
    }

    private final String tag = "UiTopMenuView";
    private ToggleIconListPreferenceView flashToggle;
    private PopupIconListPrefsView pictureSizeView;
    private AppCompatImageView settingButton;
    private AppCompatImageView filterButton;
    private PopupGroupPrefsView moreView;
    private TopMenuActionListener actionListener;
    private boolean intercept = false;
    /**
     * Mirrors the filter button's selected look, which is set from outside; it does not affect
     * filterActive, which drives the listener calls.
     */
    private boolean filterSelected = false;
    /**
     * Flipped on each filter click; resetFilterState clears it without notifying the listener, so
     * the next click reports enabled again.
     */
    private boolean filterActive;
    private PreferenceGroup preferenceGroup;

    public void hideFilterButton() {
        filterButton.setVisibility(GONE);
    }

    public void setFilterSelected(boolean selected) {
        filterSelected = selected;
        filterButton.setSelected(selected);
    }

    public void resetFilterState() {
        filterActive = false;
    }

    /**
     * Video modes use the video flash key for either lens. Other modes use the back key when
     * lensFacing is 0 and the front key for any other value. preferenceGroup must already be set.
     */
    public void updateFlashIcon(CameraMode cameraMode, int lensFacing) {
        String flashKey;
        if (cameraMode == CameraMode.VIDEO || cameraMode == CameraMode.TIME_LAPSE || cameraMode == CameraMode.SHORT_VIDEO) {
            flashKey = "pref_camera_video_flash_mode_key";
        } else {
            if (lensFacing == 0) {
                flashKey = "pref_camera_flash_mode_key";
            } else {
                flashKey = "pref_camera_front_flash";
            }
        }
        CameraPreference cameraPreference = preferenceGroup.findPreference(flashKey);
        // If the group lacks the key, or the preference is not an IconListPreference, the flash
        // toggle is hidden instead.
        if (cameraPreference instanceof IconListPreference) {
            flashToggle.setIconListPreference((IconListPreference) cameraPreference);
            flashToggle.setVisibility(VISIBLE);
        } else {
            flashToggle.setVisibility(GONE);
            requestLayout();
        }

    }

    /**
     * A null group leaves every button unchanged but still lets the bar be shown. Modes outside
     * the switch keep the previous layout.
     */
    public void bindPreferences(PreferenceGroup preferenceGroup, CameraMode cameraMode, int currentLensFacing) {
        this.preferenceGroup = preferenceGroup;
        if (preferenceGroup != null) {
            updateFlashIcon(cameraMode, currentLensFacing);
            switch (cameraMode) {
                case PHOTO:
                case PRO: {
                    applyPhotoLayout();
                    break;
                }
                case VIDEO:
                case TIME_LAPSE:
                case SHORT_VIDEO: {
                    applyVideoLayout(cameraMode);
                    break;
                }
                case BEAUTY: {
                    applyBeautyLayout();
                    break;
                }
                case SQUARE: {
                    applySquareLayout();
                    break;
                }
            }
        }
        // Runs even when the group is null. A locked menu leaves the current visibility as it was
        // rather than hiding the bar.
        if (!actionListener.isMenuLocked()) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Neither this nor showAllMenus touches the flash toggle.
     */
    public void hideAllMenus() {
        pictureSizeView.setVisibility(GONE);
        filterButton.setVisibility(GONE);
        moreView.setVisibility(GONE);
        settingButton.setVisibility(GONE);
    }

    public void showAllMenus() {
        pictureSizeView.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        moreView.setVisibility(VISIBLE);
        settingButton.setVisibility(VISIBLE);
    }

    /**
     * Only the back-camera photo flash preference is set to off, whichever preference the toggle
     * is showing. The toggle is refreshed even when the value was already off.
     */
    public void turnFlashOff() {
        if (flashToggle != null) {
            CameraPreference preference = preferenceGroup
                    .findPreference("pref_camera_flash_mode_key");
            if (preference instanceof IconListPreference) {
                if (!"off".equals(((IconListPreference) preference).getValue())) {
                    preference.setValue("off");
                }
                flashToggle.refresh();
            }
        }
    }

    /**
     * Photo layout: every button visible and picture size bound to the ratio preference. The more
     * popup is bound only if its key holds a PreferenceGroup.
     */
    private void applyPhotoLayout() {
        moreView.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        pictureSizeView.setVisibility(VISIBLE);
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_camera_picture_ratio_key");
            pictureSizeView.setIconListPreference(cameraPreference);
            pictureSizeView.setListener(this);
        }
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_photo_more_key");
            if (cameraPreference instanceof PreferenceGroup) {
                moreView.setPreferenceGroup((PreferenceGroup) cameraPreference);
                moreView.setListener(this);
            }
        }
    }

    /**
     * Square mode hides picture size and leaves its previously bound preference in place.
     */
    private void applySquareLayout() {
        pictureSizeView.setVisibility(GONE);
        moreView.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_photo_more_key");
            if (cameraPreference instanceof PreferenceGroup) {
                moreView.setPreferenceGroup((PreferenceGroup) cameraPreference);
                moreView.setListener(this);
            }
        }
    }

    /**
     * Beauty mode uses the same bindings as photo but hides the filter button.
     */
    private void applyBeautyLayout() {
        pictureSizeView.setVisibility(VISIBLE);
        moreView.setVisibility(VISIBLE);
        filterButton.setVisibility(GONE);
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_camera_picture_ratio_key");
            pictureSizeView.setIconListPreference(cameraPreference);
            pictureSizeView.setListener(this);
        }
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_photo_more_key");
            if (cameraPreference instanceof PreferenceGroup) {
                moreView.setPreferenceGroup((PreferenceGroup) cameraPreference);
                moreView.setListener(this);
            }
        }
    }

    /**
     * Short video takes sizes from the shared front-and-back key, other video modes from the video
     * ratio key. The picture-size listener is not set here, unlike in the photo layouts.
     */
    private void applyVideoLayout(CameraMode cameraMode) {
        pictureSizeView.setVisibility(VISIBLE);
        moreView.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference(cameraMode == CameraMode.SHORT_VIDEO ? "pref_video_size_front_and_back_shared" : "pref_camera_video_ratio_key");
            pictureSizeView.setIconListPreference(cameraPreference);
        }
        {
            CameraPreference cameraPreference = preferenceGroup
                    .findPreference("pref_photo_more_key");
            if (cameraPreference instanceof PreferenceGroup) {
                moreView.setPreferenceGroup((PreferenceGroup) cameraPreference);
                moreView.setListener(this);
            }

        }

    }

    /**
     * A volume-key press in a popup is reported to the listener as a dismissal.
     */
    @Override
    public void onVolumeKeyPressed() {
        actionListener.onPopupDismissed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_main_setting) {
            if (actionListener != null) {
                actionListener.onSettingClick();
                AdHelper.getInstance().notifyUserAction();
            }
        } else if (id == R.id.iv_main_filter) {
            // The state flips before the listener check, so a click made without a listener still
            // changes what the next notified click reports.
            filterActive = !filterActive;
            if (actionListener != null) {
                if (filterActive) {
                    actionListener.onFilterEnabled();
                } else {
                    actionListener.onFilterDisabled();
                }
            }
        }
    }

    /**
     * Child fields are filled only when this runs after XML inflation, so an instance built in
     * code keeps them null. Only settings and filter get click listeners here; the popups get
     * theirs in the layout methods.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flashToggle = findViewById(R.id.iv_main_flash);
        pictureSizeView = findViewById(R.id.iv_main_picture_size);
        settingButton = findViewById(R.id.iv_main_setting);
        filterButton = findViewById(R.id.iv_main_filter);
        moreView = findViewById(R.id.iv_main_more);
        settingButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    /**
     * A true intercept flag sends every gesture to this view instead of its buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setOnTopMenuActionListener(TopMenuActionListener listener) {
        this.actionListener = listener;
    }

    public UiTopMenuView(Context context) {
        super(context);
    }

    public UiTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiTopMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
