/*
 * Shows the camera settings screen, with every preference read and written through the
 * CameraPreferences store. onCreate loads the XML hierarchy and removes entries that do not apply:
 * picture-size categories with no stored supported sizes, and the storage entry above Android 10.
 * It also routes clicks to onPreferenceClick, while onResume drops the remove-ads entry once the
 * app is ad-free. onCreateRecyclerView sets up a toolbar and spacing for the status and navigation
 * bars. Location recording depends on both location permissions: the checkbox is cleared when they
 * are missing, and request code 21 asks for them. onSharedPreferenceChanged forwards picture size,
 * HDR and reference-line changes to a listener set from outside.
 */
package cn.quavitia.kxcamera;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;

import filter.camera.snap.photo.video.panorama.R;

import cn.quavitia.kxcamera.util.CameraUtil;
import cn.quavitia.kxcamera.util.NavigationBarUtil;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;
import net.fenvaro.android.xmlparser.RemoveAdsCallback;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.utils.RateUtils;
import net.fenvaro.android.xmlparser.utils.ScreenUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Backs every preference on this screen; also read directly for the supported-size lists and
     * the HD preview flag.
     */
    private PreferenceDataStore settings;
    /**
     * Root found by key "screen_all"; entries are removed from it, and onCreate checks it for
     * null.
     */
    private PreferenceScreen screen;
    /**
     * Null until setChangeListener is called; each forward checks for null first.
     */
    CameraPreference.CameraSettingListener changeListener;

    private View statusBarView;

    private void setupStatusBar(View rootView) {
        statusBarView = rootView.findViewById(R.id.statusbar);
        // The spacer is resized and shown only on a notched screen with a positive status bar
        // height; otherwise it keeps its layout defaults.
        if (ImmersionBar.hasNotchScreen(this) | ScreenUtils.isNotchScreen(requireActivity())) {
            int height = ImmersionBar.getStatusBarHeight(this);
            if (height > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
                params.height = height;
                statusBarView.setLayoutParams(params);
                statusBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Precondition: the host activity must be a CameraActivity, or this cast throws.
        toolbar.setTitle(getString(R.string.menu_settings));
        ((CameraActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With attachToRoot set to true, the returned view is parent itself, and the list, toolbar
        // and status bar views are looked up through it.
        View rootView = inflater.inflate(R.layout.preference_fragment, parent, true);
        RecyclerView recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(onCreateLayoutManager());

        setupToolbar(rootView);

        setupStatusBar(rootView);

        int height;
        // Android 10 and up measures the navigation bar with NavigationBarUtil, older versions
        // with ImmersionBar. A height of zero or less leaves the list's bottom margin unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            height = NavigationBarUtil.getNavigationBarHeight(requireActivity());
        } else {
            height = ImmersionBar.getNavigationBarHeight(this);
        }
        if (height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.bottomMargin = height;
            recyclerView.setLayoutParams(params);
        }

        return recyclerView;
    }

    public void setChangeListener(CameraPreference.CameraSettingListener listener) {
        changeListener = listener;
    }

    /**
     * Left empty because super.onCreate calls it before the data store is installed; the hierarchy
     * is loaded in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Returning true marks the click as handled, so the preference manager and any intent on the
     * preference do not act on it; false leaves that default handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("pref_camera_update_key".equals(preference.getKey())) {
            PromotionUtils.checkUpdate(requireActivity());
            return true;
        } else if ("pref_privacy_key".equals(preference.getKey())) {
            PrivacyActivity.start(requireContext(), null, true);
            return true;
        }else if ("pref_camera_ad_more_app".equals(preference.getKey())) {
            Intent intent = new Intent(getActivity(), GiftWithGameActivity.class);
            startActivity(intent);
            return true;
        }else if ("pref_camera_ad_rate_4_us".equals(preference.getKey())) {
            RateUtils.openRating(getContext());
            return true;
        } else if ("pref_camera_ad_key".equals(preference.getKey())) {
            // The callback runs when the remove-ads flow ends, and removes the entry only if the
            // app now reports ad-free; the inner preference variable shadows the parameter.
            AdHelper.getInstance().removeAds(requireActivity(), new RemoveAdsCallback() {
                @Override
                public void onComplete() {
                    if (PromotionUtils.isAdFree(getActivity())) {
                        if (null != screen) {
                            Preference preference = findPreference("pref_camera_ad_key");
                            if (preference != null) {
                                screen.removePreference(preference);
                            }
                        }
                    }
                }
            });
            return true;
        } else if ("pref_camera_recordlocation_key".equals(preference.getKey()) && getActivity() != null) {
            boolean cancoarselocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean canfinelocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Example: coarse granted and fine denied makes the conjunction false, so on API 23
            // and up both permissions are requested with code 21. When both are granted, the
            // method falls through and returns false.
            if (!(cancoarselocationpermissions && canfinelocationpermissions) && Build.VERSION.SDK_INT >= 23) {
                String[] locationPermisses = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};

                requestPermissions(locationPermisses, 21);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before addPreferencesFromResource so the inflated preferences read and write
        // through this store rather than the default SharedPreferences.
        settings = CameraPreferences.getInstance(getContext());
        getPreferenceManager().setPreferenceDataStore(settings);
        addPreferencesFromResource(R.xml.preference_setting);

        screen = (PreferenceScreen) findPreference("screen_all");

        // A null stored list of supported front picture sizes drops the whole front category; the
        // back category below follows the same rule.
        String pictureSizesFront = settings.getString("pref_pic_size_supported_front", null);
        if (pictureSizesFront == null) {
            Preference prefCategoryFront = findPreference("pref_category_front");
            if (screen != null && prefCategoryFront != null) {
                screen.removePreference(prefCategoryFront);
            }
        }

        String pictureSizesBack = settings.getString("pref_pic_size_supported_back", null);
        if (pictureSizesBack == null) {
            Preference prefCategoryBack = findPreference("pref_category_back");
            if (screen != null && prefCategoryBack != null) {
                screen.removePreference(prefCategoryBack);
            }
        }

        Preference preference;

        preference = findPreference("pref_camera_storage_key");
        // SDK above 29 means Android 11 and up, where the storage entry is removed.
        if (Build.VERSION.SDK_INT > 29) {
            if (screen != null && preference != null) {
                screen.removePreference(preference);
            }
        }

        final Preference locationPreference = findPreference("pref_camera_recordlocation_key");
        if (locationPreference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) locationPreference;
            boolean checked = checkBoxPreference.isChecked();
            boolean cancoarselocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean canfinelocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // 如果没有权限并且切换开关打开，则不勾选
            checkBoxPreference.setChecked(checked && cancoarselocationpermissions && canfinelocationpermissions);
            locationPreference.setOnPreferenceClickListener(this);
        }

        preference = findPreference("pref_camera_update_key");
        if (preference != null) {
            // A method reference to the same handler the other entries reach through this.
            preference.setOnPreferenceClickListener(this::onPreferenceClick);
        }

        preference = findPreference("pref_camera_ad_more_app");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        preference = findPreference("pref_camera_ad_rate_4_us");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }

        preference = findPreference("pref_privacy_key");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_settings);
        setDivider(drawable);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() == null) {
            return;
        }

        // Leaving the screen reapplies the brightness chosen by the HD preview flag; onResume sets
        // it to the non-HD state while settings are shown.
        boolean hdPreview = settings.getBoolean("pref_camera_hd_preview", false);
        CameraUtil.setWindowBrightness(getActivity().getWindow(), hdPreview);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 21) {
            // grantResults[0] answers coarse location, the first permission requested. A denial
            // unchecks the box and persists false, while an empty, cancelled result changes
            // nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Preference preference = findPreference("pref_camera_recordlocation_key");
                if (preference instanceof CheckBoxPreference) {
                    CheckBoxPreference cb = (CheckBoxPreference) preference;
                    cb.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            CameraUtil.setWindowBrightness(getActivity().getWindow(), false);
        }

        // Checked on every resume, so an ad-free state reached while away removes the entry;
        // otherwise its click handler is attached here rather than in onCreate.
        Preference preference = findPreference("pref_camera_ad_key");
        if (null != preference) {
            if (PromotionUtils.isAdFree(getActivity())) {
                screen.removePreference(preference);
            } else {
                preference.setOnPreferenceClickListener(this);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_camera_picturesize_key":
                // The old value is passed as an empty string, so the listener gets only the new
                // size.
                String newValue = sharedPreferences.getString(key, "");
                if (changeListener != null) {
                    changeListener.onSettingChanged(key, "", newValue);
                }
                break;
            case "pref_camera_hdr_key":
                boolean newHdr = sharedPreferences.getBoolean(key, false);
                if (changeListener != null) {
                    // The HDR boolean is sent as the string "1" or "0".
                    changeListener.onSettingChanged(key, "", newHdr ? "1" : "0");
                }
                break;
            case "pref_camera_recordlocation_key":
                boolean isUseLocation = sharedPreferences.getBoolean(key, false);
                // Only switching location on can trigger the request with code 21; switching it
                // off does nothing here.
                if (isUseLocation && getActivity() != null) {
                    boolean cancoarselocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean canfinelocationpermissions = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!(cancoarselocationpermissions && canfinelocationpermissions) && Build.VERSION.SDK_INT >= 23) {
                        String[] locationPermisses = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(locationPermisses, 21);
                    }
                }
                break;
            case "pref_camera_reference_line_key":
                if (changeListener != null) {
                    // Only signals the change; the listener gets no key or value.
                    changeListener.onReferenceLineChanged();
                }
                break;
            default:
                break;
        }
    }
}
