/*
 * Lets the user choose the save quality, format, maximum size, folder and editor style, starting
 * from values in the launching intent. Each change is written straight into the default shared
 * preferences. onCreate binds the views, then reads the intent, then builds the four option lists;
 * readIntent must run before setupContent because the list contents, colors and preselected items
 * depend on the flags it sets. Style changes go through a confirmation dialog. The folder comes
 * back from StorageActivity through onActivityResult under request code 0x21, and leaving the page
 * returns every current value plus a changed flag to the caller.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.IdRes;
import com.fenvaro.lib.photos.editor.LayoutRes;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.StringRes;
import com.fenvaro.lib.photos.editor.adapter.OptionAdapter;
import com.fenvaro.lib.photos.editor.crop.ConfirmDialog;
import com.fenvaro.lib.photos.editor.crop.InsetsDialog;
import com.fenvaro.lib.photos.editor.model.OptionItem;
import com.fenvaro.lib.photos.editor.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor settings screen for save quality, format, size, path and editor style.
 *
 * <p>The screen supports a default and a white style.</p>
 */
public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * View references assigned in bindViews; every later method assumes bindViews has already run.
     */
    private RecyclerView qualityList, formatList, sizeList;
    private RecyclerView styleList;
    private AppCompatImageView storageButton, backButton, saveButton;
    private AppCompatTextView pathText, titleText;
    private LinearLayout toolbarLayout, bottomLayout, storageLayout;
    private TextView labelQuality, labelFormat, labelSize, labelPath, labelStyle;

    /**
     * Each adapter shows the item list of the same name, so the position passed to a click
     * callback indexes that list.
     */
    private OptionAdapter qualityAdapter, formatAdapter, sizeAdapter, styleAdapter;
    private final List<OptionItem> qualityItems = new ArrayList<>();
    private final List<OptionItem> formatItems = new ArrayList<>();
    private final List<OptionItem> sizeItems = new ArrayList<>();
    private final List<OptionItem> styleItems = new ArrayList<>();

    /**
     * Filled in setupContent from string resources. The order high, medium, low must match the
     * quality values 100, 60 and 30 used in the click handler and in selectCurrentValues.
     */
    private String[] qualityNames;
    /**
     * Positions 0, 1 and 2 here are the positions selectCurrentValues marks for JPEG, PNG and
     * WEBP, and the tapped name itself becomes the stored format.
     */
    private String[] formatNames = new String[]{"JPEG", "PNG", "WEBP"};
    /**
     * Each name array is parallel to the value array of the same length below. The list shows the
     * name at index i and stores the value at index i, so both arrays must change together.
     */
    private String[] shortSizeNames = new String[]{"2048", "1920", "1660", "1080", "1024", "720"};
    private String[] longSizeNames = new String[]{"4096", "3200", "2048", "1920", "1660", "1080", "1024", "720"};
    private String[] styleNames;

    /**
     * selectCurrentValues searches these arrays for saveSize. A size that is not listed, such as
     * 1280, leaves no size item marked.
     */
    private int[] shortSizeValues = new int[]{2048, 1920, 1660, 1080, 1024, 720};
    private int[] longSizeValues = new int[]{4096, 3200, 2048, 1920, 1660, 1080, 1024, 720};

    /**
     * Stays null until readIntent supplies it, or until setupContent falls back to the public DCIM
     * folder plus "/Camera".
     */
    private String savePath;
    /**
     * Defaults that remain in place only when there is no launching intent; otherwise readIntent
     * overwrites them.
     */
    private int saveQuality = 100;
    private String saveFormat = "JPEG";
    private int saveSize = 1920;

    /**
     * Loaded only for the WHITE style in readIntent; otherwise both stay 0.
     */
    private int backgroundColor, accentColor;

    /**
     * Reported to the caller as "isChange" when the page is left.
     */
    private boolean isChanged = false;
    /**
     * Either "DEFAULT" or "WHITE". It is passed to every adapter and to StorageActivity.
     */
    private String styleType = "DEFAULT";
    /**
     * Index of the last confirmed style. The style dialog's cancel path restores the list
     * selection and styleType from it.
     */
    private int selectedStyleIndex = 0;
    private boolean showStyle = false;
    private boolean isSingleEditor = false;
    private SharedPreferences preferences;
    private boolean suppressSave;
    private InsetsDialog dialog;
    /**
     * Together with isSingleEditor, a value above 0 selects the longer list of sizes.
     */
    private int deviceLevel = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageUtils.setStatusBarColor(this, ColorRes.defaultColor);
        setContentView(LayoutRes.activity_editor_setting);
        bindViews();
        // Must precede setupContent, which reads the fields set here to build and preselect the
        // lists.
        readIntent();
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the settings passed in by the caller.
     */
    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent, the field defaults stay in effect.
        if (intent == null) return;
        savePath = intent.getStringExtra("save_path");
        saveQuality = intent.getIntExtra("save_image_quality", 100);
        saveFormat = intent.getStringExtra("save_image_format");
        // selectCurrentValues switches on this String, and a switch on null throws
        // NullPointerException, so the JPEG fallback is required.
        if (saveFormat == null) saveFormat = "JPEG";
        saveSize = intent.getIntExtra("save_image_size", 1920);
        styleType = intent.getStringExtra("key_style_type");
        if (styleType == null) styleType = "DEFAULT";
        deviceLevel = intent.getIntExtra("key_device_level", 2);
        showStyle = intent.getBooleanExtra("key_show_style", false);
        isSingleEditor = intent.getBooleanExtra("key_is_single_editor", false);
        // The WHITE style loads its two colors and marks style index 1, so cancelling the style
        // dialog later restores WHITE rather than DEFAULT.
        if ("WHITE".equals(styleType)) {
            accentColor = getResources().getColor(ColorRes.accentColor);
            backgroundColor = getResources().getColor(ColorRes.backgroundColor);
            selectedStyleIndex = 1;
        }
    }

    /**
     * Builds the option lists. Each selection is written to the preferences right away.
     */
    private void setupContent() {
        // Path selection is hidden on API levels above 29.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Hides both the path row and its label.
            storageLayout.setVisibility(View.GONE);
            labelPath.setVisibility(View.GONE);
        }
        // Assigned only here; the save helpers return silently before this point.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!showStyle) {
            labelStyle.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
        }
        // The array order fixes the list positions that the quality and style click handlers map
        // to values.
        qualityNames = new String[]{getString(StringRes.qualityHigh), getString(StringRes.qualityMedium), getString(StringRes.qualityLow)};
        styleNames = new String[]{getString(StringRes.styleDefault), getString(StringRes.styleWhite)};

        for (String name : qualityNames) {
            OptionItem item = new OptionItem();
            item.setName(name);
            item.setSelected(false);
            qualityItems.add(item);
        }
        for (String name : formatNames) {
            OptionItem item = new OptionItem();
            item.setName(name);
            item.setSelected(false);
            formatItems.add(item);
        }
        // The single editor offers the larger sizes when the device level is above 0.
        if (isSingleEditor && deviceLevel > 0) {
            // Both long arrays have eight entries, so index i is valid in each.
            for (int i = 0; i < longSizeNames.length; i++) {
                OptionItem item = new OptionItem();
                item.setName(longSizeNames[i]);
                item.setSize(longSizeValues[i]);
                item.setSelected(false);
                sizeItems.add(item);
            }
        } else {
            for (int i = 0; i < shortSizeNames.length; i++) {
                OptionItem item = new OptionItem();
                item.setName(shortSizeNames[i]);
                item.setSize(shortSizeValues[i]);
                item.setSelected(false);
                sizeItems.add(item);
            }
        }
        for (String name : styleNames) {
            OptionItem item = new OptionItem();
            item.setName(name);
            item.setSelected(false);
            styleItems.add(item);
        }

        qualityAdapter = new OptionAdapter(this, qualityItems, styleType);
        // Four columns per row, so the six or eight size items wrap onto a second row.
        qualityList.setLayoutManager(new GridLayoutManager(this, 4));
        qualityList.setAdapter(qualityAdapter);
        qualityAdapter.setOnItemClickListener(new OptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isChanged = true;
                suppressSave = false;
                // A position outside 0 to 2 leaves saveQuality unchanged, but the value is still
                // written.
                switch (position) {
                    case 0:
                        saveQuality = 100;
                        break;
                    case 1:
                        saveQuality = 60;
                        break;
                    case 2:
                        saveQuality = 30;
                        break;
                }
                saveIntPreference("save_image_quality", saveQuality);
            }
        });
        formatAdapter = new OptionAdapter(this, formatItems, styleType);
        formatList.setLayoutManager(new GridLayoutManager(this, 4));
        formatList.setAdapter(formatAdapter);
        formatAdapter.setOnItemClickListener(new OptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isChanged = true;
                suppressSave = false;
                // The display name itself, for example "PNG", is the stored format.
                saveFormat = formatItems.get(position).getName();
                saveStringPreference("save_image_format", saveFormat);
            }
        });
        sizeAdapter = new OptionAdapter(this, sizeItems, styleType);
        sizeList.setLayoutManager(new GridLayoutManager(this, 4));
        sizeList.setAdapter(sizeAdapter);
        sizeAdapter.setOnItemClickListener(new OptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isChanged = true;
                suppressSave = false;
                // The numeric value from OptionItem is stored, not the label text.
                saveSize = sizeItems.get(position).getSize();
                // The single editor writes its size under its own key, while onBackPressed and
                // savePreferences use save_image_size.
                if (isSingleEditor) {
                    saveIntPreference("save_single_image_size", saveSize);
                } else {
                    saveIntPreference("save_image_size", saveSize);
                }
            }
        });
        styleAdapter = new OptionAdapter(this, styleItems, styleType);
        styleList.setLayoutManager(new GridLayoutManager(this, 4));
        styleList.setAdapter(styleAdapter);
        styleAdapter.setOnItemClickListener(new OptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // styleType changes as soon as the item is tapped, before confirmation. onCancel
                // in showStyleDialog reverts it using selectedStyleIndex.
                switch (position) {
                    case 0:
                        styleType = "DEFAULT";
                        break;
                    case 1:
                        styleType = "WHITE";
                        break;
                }
                showStyleDialog(position);
            }
        });
        // A null or empty path falls back to the public DCIM directory plus "/Camera".
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }
        pathText.setText(savePath);
        // Runs only after all four adapters exist, because it marks items in each of them.
        selectCurrentValues();
        installInsetsListener();
        // Applies the white style colors when a non-default style is active.
        applyStyleColors(false);
    }

    private void bindViews() {
        qualityList = findViewById(IdRes.qualityList);
        formatList = findViewById(IdRes.formatList);
        sizeList = findViewById(IdRes.sizeList);
        storageButton = findViewById(IdRes.storageButton);
        pathText = findViewById(IdRes.pathText);
        backButton = findViewById(IdRes.backButton);
        titleText = findViewById(IdRes.titleText);
        saveButton = findViewById(IdRes.saveButton);
        toolbarLayout = findViewById(IdRes.toolbarLayout);
        bottomLayout = findViewById(IdRes.bottomLayout);
        labelQuality = findViewById(IdRes.labelQuality);
        labelFormat = findViewById(IdRes.labelFormat);
        labelSize = findViewById(IdRes.labelSize);
        labelPath = findViewById(IdRes.labelPath);
        labelStyle = findViewById(IdRes.labelStyle);
        styleList = findViewById(IdRes.styleList);
        storageLayout = findViewById(IdRes.storageLayout);
        // The save button is hidden, so in the shown flow settings persist through the per-option
        // writes in setupContent.
        saveButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Tells a showing dialog whether the bottom inset equals the navigation bar height.
     */
    private WindowInsets handleWindowInsets(View v, WindowInsets insets) {
        if (insets != null) {
            // True only when the bottom system inset exactly equals the navigation bar height
            // reported by ImageUtils.
            boolean isContains = insets.getSystemWindowInsetBottom() == ImageUtils.getNavigationBarHeight(this);
            if (dialog != null && dialog.isShowing()) {
                dialog.updateBottomInset(isContains);
            }
        }
        // Returns the insets unchanged, so they are not consumed here.
        return insets;
    }

    /**
     * Writes all four values in one edit, using the same keys as the intent extras. The size
     * always goes under save_image_size.
     */
    private void savePreferences() {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString("save_path", savePath);
        editor.putString("save_image_format", saveFormat);
        editor.putInt("save_image_quality", saveQuality);
        editor.putInt("save_image_size", saveSize);
        // apply commits in memory immediately and writes to disk in the background.
        editor.apply();
    }

    private void saveIntPreference(String key, int value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveStringPreference(String key, String value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString(key, value);
        editor.apply();
    }

    private void installInsetsListener() {
        // The insets listener is installed only above API 20.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
        }
    }

    /**
     * Marks the options that match the current values in the lists.
     */
    private void selectCurrentValues() {
        // Quality values other than 100, 60 or 30 leave no quality item marked.
        switch (saveQuality) {
            case 100:
                qualityAdapter.setSelectedPosition(0);
                break;
            case 60:
                qualityAdapter.setSelectedPosition(1);
                break;
            case 30:
                qualityAdapter.setSelectedPosition(2);
                break;
        }
        switch (saveFormat) {
            case "JPEG":
                formatAdapter.setSelectedPosition(0);
                break;
            case "PNG":
                formatAdapter.setSelectedPosition(1);
                break;
            case "WEBP":
                formatAdapter.setSelectedPosition(2);
                break;
        }
        // Uses the same condition as setupContent, so the found index matches the list that was
        // actually built.
        if (isSingleEditor && deviceLevel > 0) {
            for (int i = 0; i < longSizeValues.length; i++) {
                int value = longSizeValues[i];
                if (saveSize == value) {
                    sizeAdapter.setSelectedPosition(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < shortSizeValues.length; i++) {
                int value = shortSizeValues[i];
                if (saveSize == value) {
                    sizeAdapter.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Applies the white style colors when the style is not the default one or when forced.
     */
    private void applyStyleColors(boolean isFromChild) {
        // setupContent passes false, so here the colors apply only for a non-default style. A true
        // argument forces them regardless of style.
        if (!"DEFAULT".equals(styleType) || isFromChild) {
            ImageUtils.setLightStatusBar(this, true);
            toolbarLayout.setBackgroundColor(backgroundColor);
            bottomLayout.setBackgroundColor(backgroundColor);
            formatList.setBackgroundColor(backgroundColor);
            qualityList.setBackgroundColor(backgroundColor);
            sizeList.setBackgroundColor(backgroundColor);
            styleList.setBackgroundColor(backgroundColor);
            backButton.setColorFilter(accentColor);
            titleText.setTextColor(accentColor);
            labelQuality.setTextColor(accentColor);
            labelFormat.setTextColor(accentColor);
            labelSize.setTextColor(accentColor);
            labelPath.setTextColor(accentColor);
            pathText.setTextColor(accentColor);
            storageButton.setColorFilter(accentColor);
            labelStyle.setTextColor(accentColor);
            // Marks the WHITE item, matching the colors just applied.
            styleAdapter.setSelectedPosition(1);
        }
    }

    /**
     * Asks for confirmation before switching the editor style.
     */
    private void showStyleDialog(int selectPos) {
        // Uses a white background and black text whatever the current style.
        ConfirmDialog styleDialog = new ConfirmDialog(this, Color.WHITE, Color.BLACK, getString(StringRes.styleDialogTitle),
                getString(StringRes.styleDialogMessage), false, false, "", Color.WHITE, false);
        styleDialog.setCallback(new ConfirmDialog.OnActionListener() {
            @Override
            public void onCancel() {
                // Skips the callback once the activity is finishing or destroyed, so the adapter
                // and the dialog are not touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Undoes the styleType that was set on tap, returning to the last confirmed style.
                styleType = selectedStyleIndex == 1 ? "WHITE" : "DEFAULT";
                styleAdapter.setSelectedPosition(selectedStyleIndex);
                styleDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Unlike the other options, the style is persisted only here, after confirmation
                // rather than on tap.
                isChanged = true;
                suppressSave = false;
                selectedStyleIndex = selectPos;
                PhotoEditorLauncher.setAppTag(styleType);
                saveStringPreference("key_editor_style", styleType);
                styleDialog.dismiss();
            }
        });
        styleDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x21 is the request code used when onClick starts StorageActivity.
        if (resultCode == RESULT_OK && requestCode == 0x21) {
            String folderPath = data.getStringExtra("storagePath");
            // A result without a path is ignored and does not set the changed flag.
            if (folderPath == null) return;
            isChanged = true;
            savePath = folderPath;
            pathText.setText(folderPath);
            saveStringPreference("save_path", folderPath);
        }
    }

    /**
     * Returns the current selection to the caller.
     */
    @Override
    public void onBackPressed() {
        // Always returns every current value; the caller tells whether anything changed from
        // isChange.
        Intent intent = new Intent();
        intent.putExtra("isChange", isChanged);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", saveFormat);
        intent.putExtra("save_image_quality", saveQuality);
        intent.putExtra("save_image_size", saveSize);
        intent.putExtra("key_style_type", styleType);
        setResult(RESULT_OK, intent);
        // setResult must come before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == IdRes.backButton) {
            onBackPressed();
        } else if (i == IdRes.storageButton) {
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("key_style_type", styleType);
            startActivityForResult(intent, 0x21);
        } else if (i == IdRes.saveButton) {
            // Writes all current settings at once.
            savePreferences();
            Toast.makeText(getApplication(), getResources().getString(StringRes.savedMessage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Insets callback of the decor view.
     */
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Referenced as a method reference in installInsetsListener.
        return handleWindowInsets(v, insets);
    }
}
