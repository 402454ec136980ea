/*
 * Edits how a piece of text is drawn: font, colors, opacities, outline, background, shadow,
 * spacing, alignment, line style and a vertical offset. Every control writes into a field and,
 * when the host activity supplies an EditListener, passes the new value on at once; buildSettings
 * and restoreSettings turn the whole field set into a TextSettings and back. Four top tabs (text,
 * outline, background, shadow) share one palette and one slider, so currentTab decides which color
 * and value fields those controls read and write. The lifecycle order matters: onAttach creates
 * the lists and the color adapter, onCreate resolves the host, listener and theme, and
 * onViewCreated binds the views, builds the tabs and lists, applies the theme and starts a
 * background font load.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DimenRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.IdRes;
import com.fenvaro.lib.photos.editor.LayoutRes;
import com.fenvaro.lib.photos.editor.StringRes;
import com.fenvaro.lib.photos.editor.s.ColorAdapter;
import com.fenvaro.lib.photos.editor.s.FontAdapter;
import com.fenvaro.lib.photos.editor.s.StyleAdapter;
import com.fenvaro.lib.photos.editor.callback.EditListener;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.vignette.text.TextSettings;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener its views need, so one instance receives clicks, slider, tab, palette,
 * font, style and progress-view events; each handler tells its sources apart by view identity or
 * by id.
 */
public class TextEditorFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TabLayout.OnTabSelectedListener, ColorAdapter.ColorSelectListener, FontAdapter.FontSelectListener, StyleAdapter.StyleSelectListener, TextProgressView.SeekBarProgressClickListener {
    private AppCompatImageButton cancelButton;
    private AppCompatImageButton confirmButton;
    private AppCompatImageButton clearButton;
    private AppCompatRadioButton fontTabRadio;
    private AppCompatRadioButton tabSizeRadio;
    private AppCompatRadioButton colorTabRadio;
    private AppCompatRadioButton tabApplyRadio;
    private AppCompatImageView resetIcon;
    private RecyclerView paletteRecycler;
    private RecyclerView fontRecycler;
    private RecyclerView styleRecycler;
    private SeekBar valueBar;
    private TextView valueText;
    private TextView panelTitle;
    private TextView sliderLabel;
    private LinearLayout paletteLayout;
    private LinearLayout sectionLayout;
    private LinearLayout sizeLayout;
    private LinearLayout alignLayout;
    private LinearLayout toolbarLayout;
    private AppCompatImageButton alignLeftButton;
    private AppCompatImageButton alignCenterButton;
    private AppCompatImageButton alignRightButton;
    private AppCompatImageButton singleLineButton;
    private AppCompatImageButton doubleLineButton;
    private LinearLayout shadowContainer;
    private SeekBar shadowRadiusBar;
    private SeekBar shadowOffsetBar;
    private SeekBar offsetBar;
    private SeekBar lineSpacingSeekBar;
    private SeekBar letterSpacingSeekBar;
    private TextView lineSpacingText;
    private TextView letterSpacingText;
    private TextView shadowRadiusText;
    private TextView shadowOffsetText;
    private TextView offsetText;
    private TextView spacingLabel;
    private TextView shadowLabel;
    private TextProgressView letterSpacingProgress;
    private TextProgressView lineSpacingProgress;
    private TabLayout tabLayout;

    /**
     * Both come from the host activity in onCreate and stay null when the activity is not an
     * EditorHost, so each forwarding call checks editListener first.
     */
    private EditorHost editorHost;
    private EditListener editListener;

    // Current text parameter values
    private int letterSpacing = 0;
    private int lineSpacing = 0;
    /**
     * textAlpha and outlineAlpha use the 0..255 range that the shared slider is given on the text
     * and shadow tabs.
     */
    private int textAlpha = 255;
    private int outlineSize = 0;
    private int outlineAlpha = 150;
    private int backgroundAlpha = 0;
    /**
     * Colors are packed ARGB ints; 0xFFFFFFFF equals -1 as an int, which switchTab treats as a
     * special case for the outline color.
     */
    private int textColor = 0xFFFFFFFF;
    private int outlineColor = 0xFF000000;
    private int shadowColor = 0xFF12EFFF;
    private int backgroundColor = 0xFFFFFFFF;
    /**
     * 1 means single line and 2 means double line, matching the two line-style buttons.
     */
    private int lineStyle = 1;
    /**
     * Index of the top tab last passed to switchTab: 0 text, 1 outline, 2 background, 3 shadow, in
     * the order of tabIcons. The palette, the shared slider and the reset icon all branch on it.
     */
    private int currentTab;
    /**
     * The three bottom panels registered in onViewCreated; showPanel makes the one whose id
     * matches visible and hides the rest.
     */
    private List<View> panels;
    /**
     * Created in onAttach and shared by all four tabs; switchTab and restoreSettings move its
     * selection to the current tab's color.
     */
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private StyleAdapter styleAdapter;
    /**
     * Slider maximum used on the outline and background tabs, compared with 255 on the text and
     * shadow tabs.
     */
    private int maxOutline = 25;
    /**
     * The offset slider stores the offset plus offsetBase, so negative offsets fit a non-negative
     * progress range; progress 50 is offset 0 and progress 30 is offset -20.
     */
    private int offsetProgress = 50;
    private int offsetBase = 50;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Starts as the "default" entry, which loadFontList always puts first.
     */
    private String fontName = "default";
    private String alignName = "center";
    /**
     * Shadow radius and offset hold the raw seek bar progress and are sent to the listener
     * unscaled.
     */
    private int shadowRadius = 0;
    private int shadowOffset = 0;

    // Icons for top tab items
    private int[] tabIcons = new int[]{
            DrawableRes.text_tab_text,
            DrawableRes.text_tab_outline,
            DrawableRes.text_tab_background,
            DrawableRes.text_tab_shadow
    };

    /**
     * Drawable ids from stylePreviewIds, copied in by onAttach and shown by styleAdapter.
     */
    private List<Integer> styleItems = new ArrayList<>();

    // Preview drawables for the text style presets
    private int[] stylePreviewIds = {
            DrawableRes.text_style_glow,
            DrawableRes.text_style_soft,
            DrawableRes.text_style_hard,
            DrawableRes.text_style_long,
            DrawableRes.text_style_lift
    };

    /**
     * 0 means no preset; a value n refers to style adapter position n - 1, as set in
     * onStyleSelected and undone in restoreSettings. With five previews the range is 0..5.
     */
    private int textStyleIndex = 0;

    // Asset manager used to load fonts
    private AssetManager assets;
    /**
     * One entry per tab, built in setupTabs and used to map a tab's custom view back to its index.
     */
    private List<TabItem> tabItems;
    /**
     * Stays DEFAULT unless onCreate finds that the host reports another mode.
     */
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    /**
     * Used for tinting only in non-default themes; onCreate replaces both colors only for WHITE.
     */
    private int foregroundColor = 0xFF000000;
    private int accentColor = 0xFFFFFFFF;
    /**
     * The alignment button currently marked selected. setupRecyclers sets it in each of its
     * branches, and selectAlignment needs it to be non-null before it changes anything.
     */
    private AppCompatImageButton selectedAlignButton;
    /**
     * Filled by loadFontList on the font task's worker thread and then handed to fontAdapter.
     */
    private List<String> fontNames = new ArrayList<>();

    /**
     * Shows the text label only under the tab with the given index. INVISIBLE rather than GONE
     * keeps each tab's layout size unchanged while switching.
     */
    private void highlightTab(int index) {
        for (TabItem item : tabItems) {
            if (item.index == index) {
                item.labelView.setVisibility(View.VISIBLE);
            } else {
                item.labelView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Initialize color, font and style lists
    private void setupRecyclers() {
        // Each list gets its own LinearLayoutManager because a layout manager can belong to only
        // one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        paletteRecycler.setLayoutManager(layoutManager);
        paletteRecycler.setAdapter(colorAdapter);
        paletteRecycler.setNestedScrollingEnabled(false);
        // Palette position 1 is marked at the start, before any tab has chosen a color.
        colorAdapter.setSelectedIndex(1);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fontRecycler.setLayoutManager(layoutManager2);
        fontRecycler.setAdapter(fontAdapter);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        styleRecycler.setLayoutManager(layoutManager3);
        styleAdapter = new StyleAdapter(getActivity(), styleItems);
        styleAdapter.setTheme(themeMode, foregroundColor);
        styleRecycler.setAdapter(styleAdapter);
        styleAdapter.setStyleSelectListener(this);
        // The spacing seek bars run 0..20 and start at the stored spacing; the progress views
        // below use 0..10 for the same fields.
        letterSpacingSeekBar.setMax(20);
        letterSpacingSeekBar.setProgress(letterSpacing);
        letterSpacingText.setText("" + letterSpacing);
        lineSpacingSeekBar.setMax(20);
        lineSpacingSeekBar.setProgress(lineSpacing);
        lineSpacingText.setText("" + lineSpacing);
        // The shared slider starts at the full 255, matching the text tab's initial textAlpha of
        // 255.
        valueBar.setMax(255);
        valueBar.setProgress(valueBar.getMax());
        offsetBar.setProgress(offsetProgress);
        // Shows the signed offset; for example, progress 50 minus base 50 gives 0.
        offsetText.setText("" + (offsetProgress - offsetBase));
        // The first alignment button comes from alignName, which this code only ever holds as
        // "center"; any value other than center or left falls through to the right button.
        if (alignName.equals("center")) {
            alignCenterButton.setSelected(true);
            selectedAlignButton = alignCenterButton;
        } else if (alignName.equals("left")) {
            alignLeftButton.setSelected(true);
            selectedAlignButton = alignLeftButton;
        } else {
            alignRightButton.setSelected(true);
            selectedAlignButton = alignRightButton;
        }
        // Single line is marked as the start state, matching lineStyle 1.
        doubleLineButton.setSelected(false);
        singleLineButton.setSelected(true);
        letterSpacingProgress.setMax(10);
        letterSpacingProgress.setProgress(letterSpacing);
        lineSpacingProgress.setMax(10);
        lineSpacingProgress.setProgress(lineSpacing);

        // Hide shadow UI below API 21
        if (Build.VERSION.SDK_INT < 21) {
            shadowContainer.setVisibility(View.GONE);
        }

        fontAdapter.setTheme(themeMode, foregroundColor, accentColor);
    }

    /**
     * Builds one tab per icon. Each TabItem keeps its index, so the tab's custom view can later
     * be matched back to a tab number.
     */
    private void setupTabs() {
        for (int i = 0; i < tabIcons.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View customView = LayoutInflater.from(getContext()).inflate(LayoutRes.text_tab_item, null);
            ImageView tabIcon = customView.findViewById(IdRes.text_tab_icon);
            // Themed modes tint a copy of the icon drawable with foregroundColor; the default mode
            // sets the drawable as the view background without a tint.
            if (themeMode != EditorHost.ThemeMode.DEFAULT) {
                Drawable drawable = getResources().getDrawable(tabIcons[i]);
                if (drawable != null) {
                    drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                    tabIcon.setImageDrawable(drawable);
                }
            } else {
                tabIcon.setBackgroundResource(tabIcons[i]);
            }
            // Only the first tab's icon starts selected, matching currentTab's initial value of 0.
            if (i == 0) {
                tabIcon.setSelected(true);
            }
            View textLabel = customView.findViewById(IdRes.text_tab_label);
            // The TabItem stores the inflated customView itself, which onTabSelected later
            // compares by reference.
            TabItem tabItem = new TabItem(i, customView, tabIcon, textLabel);
            tabItems.add(tabItem);
            tab.setCustomView(customView);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Copies every editable field into the given settings. The offset is stored signed as
     * offsetProgress - offsetBase, so progress 65 becomes 15.
     */
    private void fillSettings(TextSettings settings) {
        settings.setFontName(fontName);
        settings.setLetterSpacing(letterSpacing);
        settings.setLineSpacing(lineSpacing);
        settings.setTextAlpha(textAlpha);
        settings.setOutlineSize(outlineSize);
        settings.setOutlineAlpha(outlineAlpha);
        settings.setBackgroundAlpha(backgroundAlpha);
        settings.setTextColor(textColor);
        settings.setOutlineColor(outlineColor);
        settings.setShadowColor(shadowColor);
        settings.setBackgroundColor(backgroundColor);
        settings.setLineStyle(lineStyle);
        settings.setAlignment(alignment);
        settings.setShadowOffset(shadowOffset);
        settings.setShadowRadius(shadowRadius);
        settings.setOffset(offsetProgress - offsetBase);
        settings.setStyleIndex(textStyleIndex);
    }

    /**
     * In the default theme this does nothing and the button keeps its own colors; otherwise the
     * selected button takes ColorRes.text_selected and the others take foregroundColor.
     */
    private void tintButton(AppCompatImageButton imageButton, boolean selected) {
        if (themeMode != EditorHost.ThemeMode.DEFAULT) {
            if (selected) {
                imageButton.setColorFilter(getResources().getColor(ColorRes.text_selected), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon drawn above
     * the radio label. isBackground clears the filter on an unselected button instead of tinting
     * it. The drawable is used without a null check, so in themed modes the radio must have a top
     * drawable.
     */
    private void tintRadioButton(AppCompatRadioButton radioButton, boolean selected, boolean isBackground) {
        if (themeMode != EditorHost.ThemeMode.DEFAULT) {
            Drawable drawable = radioButton.getCompoundDrawables()[1];
            if (selected) {
                drawable.setColorFilter(getResources().getColor(ColorRes.text_selected), PorterDuff.Mode.SRC_ATOP);
            } else if (isBackground) {
                drawable.clearColorFilter();
            } else {
                drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Unlike tintRadioButton, this runs in every theme and skips a missing top drawable.
     */
    private void resetRadioTint(AppCompatRadioButton radioButton) {
        Drawable drawable = radioButton.getCompoundDrawables()[1];
        if (drawable != null) {
            drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints both the thumb and the track so the seek bar reads in the theme's foreground color;
     * either drawable may be absent and is then skipped.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Recolors the toolbar, buttons, labels and sliders for non-default themes; onViewCreated
     * calls it once, after the views are bound. The font radio takes the selected tint and the
     * center alignment button is highlighted, matching the center state that setupRecyclers marks.
     */
    private void applyTheme() {
        if (themeMode != EditorHost.ThemeMode.DEFAULT) {
            toolbarLayout.setBackgroundColor(accentColor);
            cancelButton.setColorFilter(foregroundColor);
            confirmButton.setColorFilter(foregroundColor);
            clearButton.setColorFilter(foregroundColor);
            resetRadioTint(fontTabRadio);
            resetRadioTint(colorTabRadio);
            resetRadioTint(tabApplyRadio);
            tintRadioButton(fontTabRadio, true, false);
            tintRadioButton(tabSizeRadio, false, true);
            resetIcon.setColorFilter(foregroundColor);
            sliderLabel.setTextColor(foregroundColor);
            letterSpacingText.setTextColor(foregroundColor);
            lineSpacingText.setTextColor(foregroundColor);
            tintProgressView(letterSpacingProgress);
            tintProgressView(lineSpacingProgress);
            panelTitle.setTextColor(foregroundColor);
            valueText.setTextColor(foregroundColor);
            tintSeekBar(valueBar);
            singleLineButton.setColorFilter(foregroundColor);
            spacingLabel.setTextColor(foregroundColor);
            alignCenterButton.setColorFilter(foregroundColor);
            alignLeftButton.setColorFilter(foregroundColor);
            alignRightButton.setColorFilter(foregroundColor);
            tintSeekBar(shadowRadiusBar);
            tintSeekBar(shadowOffsetBar);
            shadowLabel.setTextColor(foregroundColor);
            shadowRadiusText.setTextColor(foregroundColor);
            shadowOffsetText.setTextColor(foregroundColor);
            tintButton(alignCenterButton, true);
        }
    }

    /**
     * The track uses foregroundColor, while the progress and the thumb take
     * ColorRes.text_selected.
     */
    private void tintProgressView(TextProgressView progressView) {
        progressView.setProgressColor(getResources().getColor(ColorRes.text_selected));
        progressView.setBgColor(foregroundColor);
        progressView.setThumbColor(getResources().getColor(ColorRes.text_selected));
    }

    /**
     * Moves the selected state from the current alignment button to the given one. It returns
     * early when given the same button and changes nothing when no button is recorded yet.
     */
    private void selectAlignment(AppCompatImageButton alignButton) {
        ImageButton currentButton = selectedAlignButton;
        if (currentButton == alignButton) {
            return;
        }
        if (currentButton != null) {
            currentButton.setSelected(false);
            alignButton.setSelected(true);
            selectedAlignButton = alignButton;
        }
    }

    /**
     * Points the shared palette, slider and labels at the fields of the chosen tab; for example,
     * tab 1 sets the slider to 0..maxOutline with outlineSize as its progress. The setProgress
     * calls here are not fromUser, so onProgressChanged ignores them and no value is sent on.
     */
    private void switchTab(int tabIndex) {
        currentTab = tabIndex;
        if (tabIndex == 0) { // Text tab selected
            int color = textColor;
            // The palette only moves when the stored color is non-zero, so a transparent 0 leaves
            // the previous selection in place.
            if (color != 0) {
                colorAdapter.selectColor(color);
            }
            valueBar.setMax(255);
            valueBar.setProgress(textAlpha);
            valueText.setText("" + textAlpha);
            panelTitle.setText(StringRes.text_opacity);
            alignLayout.setVisibility(View.GONE);
            sliderLabel.setVisibility(View.GONE);
            resetIcon.setVisibility(View.GONE);
            styleRecycler.setVisibility(View.GONE);
        } else if (tabIndex == 1) { // Outline tab selected
            int color = outlineColor;
            if (color != 0) {
                // -1 is 0xFFFFFFFF, opaque white; for the outline it picks palette position 0
                // directly instead of searching by color.
                if (color == -1) {
                    colorAdapter.setSelectedIndex(0);
                } else {
                    colorAdapter.selectColor(color);
                }
            }
            valueBar.setMax(maxOutline);
            valueBar.setProgress(outlineSize);
            valueText.setText("" + outlineSize);
            panelTitle.setText(StringRes.text_outline_size);
            alignLayout.setVisibility(View.GONE);
            sliderLabel.setVisibility(View.GONE);
            styleRecycler.setVisibility(View.GONE);
            resetIcon.setVisibility(View.VISIBLE);
        } else if (tabIndex == 3) { // Shadow tab selected
            // The shadow color is selected even when it is 0, unlike on the other tabs. Here the
            // shared slider shows outlineAlpha on 0..255, and this is the only tab that shows the
            // style preset list.
            colorAdapter.selectColor(shadowColor);
            valueBar.setMax(255);
            valueBar.setProgress(outlineAlpha);
            valueText.setText("" + outlineAlpha);
            panelTitle.setText(StringRes.text_opacity);
            alignLayout.setVisibility(View.GONE);
            sliderLabel.setVisibility(View.GONE);
            resetIcon.setVisibility(View.VISIBLE);
            styleRecycler.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) { // Background tab selected
            // Background opacity uses maxOutline as the slider maximum, so backgroundAlpha ranges
            // 0..25 from this slider. The alignment row and the slider label appear only on this
            // tab.
            int color = backgroundColor;
            if (color != 0) {
                colorAdapter.selectColor(color);
            }
            panelTitle.setText(StringRes.text_background);
            valueBar.setMax(maxOutline);
            valueBar.setProgress(backgroundAlpha);
            valueText.setText("" + backgroundAlpha);
            alignLayout.setVisibility(View.VISIBLE);
            sliderLabel.setVisibility(View.VISIBLE);
            resetIcon.setVisibility(View.VISIBLE);
            styleRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the registered panel whose id matches and hides all others; a null panel changes
     * nothing. Matching is by id, so each panel needs its own id.
     */
    private void showPanel(View panel) {
        if (panel == null) {
            return;
        }
        for (View child : panels) {
            if (child.getId() == panel.getId()) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStyleSelected(int styleIndex) {
        // The adapter reports a 0-based position, which is stored one higher so that 0 can mean no
        // preset; for example, position 2 stores 3. Nothing is stored when there is no listener.
        if (editListener != null) {
            textStyleIndex = styleIndex + 1;
            editListener.setTextStyle(textStyleIndex);
        }
    }

    /**
     * Builds a new TextSettings with the same fields that fillSettings writes, for callers outside
     * the fragment; restoreSettings reads them back.
     */
    public TextSettings buildSettings() {
        TextSettings settings = new TextSettings();
        settings.setFontName(fontName);
        settings.setLetterSpacing(letterSpacing);
        settings.setLineSpacing(lineSpacing);
        settings.setTextAlpha(textAlpha);
        settings.setOutlineSize(outlineSize);
        settings.setOutlineAlpha(outlineAlpha);
        settings.setBackgroundAlpha(backgroundAlpha);
        settings.setTextColor(textColor);
        settings.setOutlineColor(outlineColor);
        settings.setShadowColor(shadowColor);
        settings.setBackgroundColor(backgroundColor);
        settings.setLineStyle(lineStyle);
        settings.setAlignment(alignment);
        settings.setShadowOffset(shadowOffset);
        settings.setShadowRadius(shadowRadius);
        settings.setOffset(offsetProgress - offsetBase);
        settings.setStyleIndex(textStyleIndex);
        return settings;
    }

    // Load preset font list
    public List<String> loadFontList() {
        // Starts over on each call, so the list holds "default" followed by the fonts from the
        // assets config.
        fontNames.clear();
        fontNames.add("default");
        // Without an AssetManager only the default entry is returned; assets is set in
        // onViewCreated.
        if (assets != null) {
            // Reads editor_font/font.json from the app assets, joined with the platform file
            // separator.
            String fontConfigPath = "editor_font" + File.separatorChar + "font.json";
            String content;
            try {
                // try-with-resources closes the asset stream before parsing starts.
                try (InputStream in = assets.open(fontConfigPath)) {
                    content = IOUtils.toString(in, "UTF-8");
                }
                JSONObject json = JSON.parseObject(content);
                if (json != null) {
                    int size = json.size();
                    // Keys are read as font1 through fontN, where N is the number of JSON entries,
                    // and absent keys are skipped; for example, {"font1":"a.ttf","font2":"b.ttf"}
                    // yields default, a.ttf, b.ttf.
                    for (int i = 1; i < size + 1; i++) {
                        String fontName = json.getString("font" + i);
                        if (fontName != null) {
                            fontNames.add(fontName);
                        }
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable config returns null instead of the list, and
                // FontLoadTask passes that null on to the adapter.
                return null;
            }
        }
        return fontNames;
    }

    // Restore saved parameter state
    public void restoreSettings(TextSettings settings) {
        // Copies every field from settings, casting the numeric ones to int, and then pushes them
        // into the views. styleAdapter and all the views must already exist, so this can only run
        // after onViewCreated.
        fontName = settings.getFontName();
        letterSpacing = (int) settings.getLetterSpacing();
        lineSpacing = (int) settings.getLineSpacing();
        textAlpha = settings.getTextAlpha();
        outlineSize = (int) settings.getOutlineSize();
        outlineAlpha = settings.getOutlineAlpha();
        backgroundAlpha = (int) settings.getBackgroundAlpha();
        textColor = settings.getTextColor();
        outlineColor = settings.getOutlineColor();
        shadowColor = settings.getShadowColor();
        backgroundColor = settings.getBackgroundColor();
        lineStyle = settings.getLineStyle();
        alignment = settings.getAlignment();
        shadowOffset = (int) settings.getShadowOffset();
        shadowRadius = (int) settings.getShadowRadius();
        // The saved offset is signed, so the base is added back: an offset of -15 becomes progress
        // 35.
        offsetProgress = (int) settings.getOffset() + offsetBase;
        textStyleIndex = settings.getStyleIndex();
        // Undoes the +1 from onStyleSelected; index 0 gives -1, meaning no selection.
        styleAdapter.setSelectedIndex(textStyleIndex - 1);
        letterSpacingProgress.setProgress(letterSpacing);
        lineSpacingProgress.setProgress(lineSpacing);
        letterSpacingText.setText("" + letterSpacing);
        lineSpacingText.setText("" + lineSpacing);
        shadowRadiusText.setText("" + shadowRadius);
        shadowOffsetText.setText("" + shadowOffset);
        offsetText.setText("" + textAlpha);

        // Only the current tab's slider value and palette color are refreshed; the other tabs pick
        // up the restored fields when switchTab runs.
        if (currentTab == 0) {
            valueBar.setProgress(textAlpha);
            colorAdapter.selectColor(textColor);
            valueText.setText("" + textAlpha);
        } else if (currentTab == 1) {
            valueBar.setProgress(outlineSize);
            colorAdapter.selectColor(outlineColor);
            valueText.setText("" + outlineSize);
        } else if (currentTab == 3) {
            valueBar.setProgress(outlineAlpha);
            colorAdapter.selectColor(shadowColor);
            valueText.setText("" + outlineAlpha);
        } else if (currentTab == 2) {
            valueBar.setProgress(backgroundAlpha);
            colorAdapter.selectColor(backgroundColor);
            valueText.setText("" + backgroundAlpha);
        }

        // ALIGN_NORMAL maps to the left button and ALIGN_CENTER to the center button; any other
        // value, such as ALIGN_OPPOSITE, maps to the right button. selectedAlignButton is also set
        // directly after selectAlignment.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            selectAlignment(alignLeftButton);
            selectedAlignButton = alignLeftButton;
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            selectAlignment(alignCenterButton);
            selectedAlignButton = alignCenterButton;
        } else {
            selectAlignment(alignRightButton);
            selectedAlignButton = alignRightButton;
        }

        // These setProgress calls are not from the user, so onProgressChanged does not send them
        // to the listener.
        shadowRadiusBar.setProgress(shadowRadius);
        shadowOffsetBar.setProgress(shadowOffset);
        offsetBar.setProgress(offsetProgress);
        // Sets the offset label to the signed offset; for example, progress 35 shows -15.
        offsetText.setText("" + (offsetProgress - offsetBase));

        // lineStyle 1 marks single line; any other value marks double line.
        if (lineStyle == 1) {
            doubleLineButton.setSelected(false);
            singleLineButton.setSelected(true);
        } else {
            doubleLineButton.setSelected(true);
            singleLineButton.setSelected(false);
        }
    }

    public void resetOffset(int progress) {
        // Puts the offset back to progress 50, which is zero offset, and touches the views only
        // when it differs. The listener is not told, and the bar's setProgress is not fromUser
        // either.
        if (offsetProgress != 50) {
            offsetProgress = 50;
            offsetBar.setProgress(offsetProgress);
            offsetText.setText("" + (offsetProgress - offsetBase));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        // Tabs without a custom view are ignored.
        if (customView == null) {
            return;
        }
        ImageView tabIcon = customView.findViewById(IdRes.text_tab_icon);
        // In themed mode the icon is tinted with ColorRes.text_selected. onTabUnselected puts the foreground color back.
        if (tabIcon != null && themeMode != EditorHost.ThemeMode.DEFAULT) {
            tabIcon.setColorFilter(getResources().getColor(ColorRes.text_selected));
        }
        // Finds the TabItem whose stored view is this custom view, compared by reference, and
        // switches the shared controls to that index.
        for (TabItem item : tabItems) {
            if (customView == item.tabView) {
                switchTab(item.index);
                highlightTab(item.index);
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        // In the default theme icons are never tinted, so there is nothing to restore.
        if (customView == null || themeMode == EditorHost.ThemeMode.DEFAULT) {
            return;
        }
        ImageView tabIcon = customView.findViewById(IdRes.text_tab_icon);
        if (tabIcon != null) {
            tabIcon.setColorFilter(foregroundColor);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onProgressChanged(TextProgressView progressView, int value) {
        // The progress views write the same letterSpacing and lineSpacing fields as the spacing
        // seek bars and send the value on unchanged.
        if (progressView == letterSpacingProgress) {
            letterSpacing = value;
            if (editListener != null) {
                editListener.setLetterSpacing(value);
            }
            letterSpacingText.setText("" + value);
        } else if (progressView == lineSpacingProgress) {
            lineSpacing = value;
            if (editListener != null) {
                editListener.setLineSpacing(value);
            }
            lineSpacingText.setText("" + value);
        }
    }

    @Override
    public void onProgressReleased(TextProgressView progressView, int value) {
    }

    @Override
    public void onProgressClicked(TextProgressView progressView, int value) {
    }

    @Override
    public void onFontSelected(String fontPath) {
        // The adapter supplies the font identifier, which is stored as fontName and sent as is;
        // buildSettings and fillSettings later save it.
        fontName = fontPath;
        if (editListener != null) {
            editListener.setFontName(fontPath);
        }
    }

    @Override
    public void onColorSelected(int color, int position) {
        // The chosen color goes to the field of the current tab, so the same palette sets the
        // text, outline, background or shadow color. Without a listener no field changes.
        if (currentTab == 0) { // Text color selection handling
            if (editListener != null) {
                textColor = color;
                editListener.setTextColor(color);
            }
        } else if (currentTab == 1) { // Outline color selection handling
            if (editListener != null) {
                outlineColor = color;
                editListener.setOutlineColor(color);
            }
        } else if (currentTab == 3) { // Shadow color selection handling
            if (editListener != null) {
                shadowColor = color;
                editListener.setShadowColor(color);
            }
        } else if (currentTab == 2) { // Background color selection handling
            if (editListener != null) {
                backgroundColor = color;
                editListener.setBackgroundColor(color);
            }
        }
    }

    /**
     * Creates the lists and the color adapter before onViewCreated fills them. styleItems is
     * cleared so that attaching again does not append the preset drawables a second time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabItems = new ArrayList<>();
        panels = new ArrayList<>();
        colorAdapter = new ColorAdapter(context);
        colorAdapter.setColorSelectListener(this);
        getResources().getDimensionPixelSize(DimenRes.text_color_item_size);
        styleItems.clear();
        for (int i = 0; i < stylePreviewIds.length; i++) {
            styleItems.add(stylePreviewIds[i]);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; each branch ends the handler, so one click runs one action.
        int id = view.getId();
        if (id == IdRes.text_panel_cancel) { // Cancel button clicked
            // The fragment is closed before the listener hears cancel; confirm below follows the
            // same order.
            if (editorHost != null) {
                editorHost.closeFragment(this);
            }
            if (editListener != null) {
                editListener.cancel();
            }
            return;
        }

        if (id == IdRes.text_panel_confirm) { // Confirm button clicked
            if (editorHost != null) {
                editorHost.closeFragment(this);
            }
            if (editListener != null) {
                editListener.confirm();
            }
            return;
        }

        if (id == IdRes.text_panel_clear) { // Clear button clicked
            if (editListener != null) {
                editListener.clearText(true);
            }
            return;
        }

        if (id == IdRes.text_tab_font) { // Font tab radio button clicked
            // The three radios act as a manual group: each branch checks one, unchecks the others,
            // retints all three and shows the matching panel.
            fontTabRadio.setChecked(true);
            tabSizeRadio.setChecked(false);
            colorTabRadio.setChecked(false);
            tintRadioButton(fontTabRadio, true, false);
            tintRadioButton(tabSizeRadio, false, true);
            tintRadioButton(colorTabRadio, false, false);
            showPanel(fontRecycler);
            return;
        }

        if (id == IdRes.text_tab_size) { // Size tab radio button clicked
            tabSizeRadio.setChecked(true);
            colorTabRadio.setChecked(false);
            fontTabRadio.setChecked(false);
            tintRadioButton(fontTabRadio, false, false);
            tintRadioButton(tabSizeRadio, true, false);
            tintRadioButton(colorTabRadio, false, false);
            showPanel(sizeLayout);
            // Opening the size panel on the text tab puts the shared slider back to 0..255 with
            // textAlpha.
            if (currentTab == 0) {
                valueBar.setMax(255);
                valueBar.setProgress(textAlpha);
            }
            return;
        }

        if (id == IdRes.text_tab_color) { // Color tab radio button clicked
            colorTabRadio.setChecked(true);
            fontTabRadio.setChecked(false);
            tabSizeRadio.setChecked(false);
            tintRadioButton(fontTabRadio, false, false);
            tintRadioButton(tabSizeRadio, false, true);
            tintRadioButton(colorTabRadio, true, false);
            showPanel(paletteLayout);
            // Brings the offset bar back in line with the stored offsetProgress when the color
            // panel opens.
            offsetBar.setProgress(offsetProgress);
            return;
        }

        if (id == IdRes.text_tab_apply) { // Apply button clicked
            // Sends a full snapshot of the current fields rather than a single change.
            if (editListener != null) {
                TextSettings settings = new TextSettings();
                fillSettings(settings);
                editListener.applySettings(settings);
            }
            return;
        }

        if (id == IdRes.text_single_line) { // Single line button clicked
            lineStyle = 1;
            if (editListener != null) {
                editListener.setLineStyle(1);
            }
            doubleLineButton.setSelected(false);
            singleLineButton.setSelected(true);
            return;
        }

        if (id == IdRes.text_double_line) { // Double line button clicked
            lineStyle = 2;
            if (editListener != null) {
                editListener.setLineStyle(2);
            }
            doubleLineButton.setSelected(true);
            singleLineButton.setSelected(false);
            return;
        }

        if (id == IdRes.text_align_left) { // Align left button clicked
            // Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE. tintButton only recolors in
            // themed modes, while selectAlignment moves the selected state.
            alignment = Layout.Alignment.ALIGN_NORMAL;
            if (editListener != null) {
                editListener.setAlignment(alignment);
            }
            tintButton(alignLeftButton, true);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, false);
            selectAlignment(alignLeftButton);
            return;
        }

        if (id == IdRes.text_align_center) { // Align center button clicked
            alignment = Layout.Alignment.ALIGN_CENTER;
            if (editListener != null) {
                editListener.setAlignment(alignment);
            }
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, true);
            selectAlignment(alignCenterButton);
            return;
        }

        if (id == IdRes.text_align_right) { // Align right button clicked
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (editListener != null) {
                editListener.setAlignment(alignment);
            }
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, true);
            tintButton(alignCenterButton, false);
            selectAlignment(alignRightButton);
            return;
        }

        if (id == IdRes.text_section_label) { // Section label clicked
            // Reveals the section and size layouts and checks the size radio, without tinting or
            // calling showPanel.
            sectionLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            tabSizeRadio.setChecked(true);
            return;
        }

        if (id == IdRes.text_reset) { // Secondary icon clicked (reset parameters)
            // What reset clears depends on the tab: text only refreshes the label, outline sets
            // the size to 0, shadow clears the style preset, and background zeroes the background
            // opacity and both spacings.
            if (currentTab == 0) {
                valueText.setText("" + textAlpha);
            } else if (currentTab == 1) {
                outlineSize = 0;
                valueBar.setProgress(0);
                valueText.setText("" + outlineSize);
                if (editListener != null) {
                    editListener.setOutlineSize(outlineSize);
                }
            } else if (currentTab == 3) {
                // 0 is the no-preset value and -1 clears the style list's selection, matching the
                // index shift in onStyleSelected.
                textStyleIndex = 0;
                styleAdapter.setSelectedIndex(-1);
                if (editListener != null) {
                    editListener.setTextStyle(textStyleIndex);
                }
            } else if (currentTab == 2) {
                backgroundAlpha = 0;
                letterSpacing = 0;
                lineSpacing = 0;
                valueBar.setProgress(0);
                valueText.setText("" + backgroundAlpha);
                letterSpacingProgress.setProgress(letterSpacing);
                lineSpacingProgress.setProgress(lineSpacing);
                lineSpacingText.setText("" + letterSpacing);
                letterSpacingText.setText("" + lineSpacing);
                if (editListener != null) {
                    // All three zeroed values go to the listener in one call.
                    editListener.resetSpacingAndAlpha(letterSpacing, lineSpacing, backgroundAlpha);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves the host and the listener before any views exist; an activity that is not an
        // EditorHost leaves both null and the theme at DEFAULT.
        super.onCreate(savedInstanceState);
        FragmentActivity host = getActivity();
        if (host instanceof EditorHost) {
            editorHost = (EditorHost) host;
            editListener = editorHost.getEditListener();
        }
        EditorHost hostInterface = editorHost;
        if (hostInterface != null) {
            themeMode = hostInterface.getThemeMode();
        }
        // Only WHITE loads theme colors; other non-default modes keep the field defaults of a
        // black foreground and a white accent.
        if (themeMode == EditorHost.ThemeMode.WHITE) {
            foregroundColor = getResources().getColor(ColorRes.text_white_foreground);
            accentColor = getResources().getColor(ColorRes.text_white_accent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.text_panel, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every branch requires fromUser, so the many setProgress calls made by switchTab,
        // restoreSettings and the setup code never reach the listener. Sources are told apart by
        // bar identity.
        if (seekBar == shadowRadiusBar && fromUser) {
            shadowRadius = progress;
            if (editListener != null) {
                editListener.setShadowRadius(progress);
            }
            shadowRadiusText.setText("" + progress);
        } else if (seekBar == shadowOffsetBar && fromUser) {
            shadowOffset = progress;
            if (editListener != null) {
                editListener.setShadowOffset(progress);
            }
            shadowOffsetText.setText("" + shadowOffset);
        } else if (seekBar == offsetBar && fromUser) {
            // The offset is sent signed: progress 80 with base 50 sends 30.
            if (editListener != null) {
                offsetProgress = progress;
                editListener.setOffset(progress - offsetBase);
            }
            offsetText.setText("" + (progress - offsetBase));
        } else if (seekBar == valueBar && fromUser) {
            // The shared slider writes the field of the current tab: text opacity, outline size,
            // outlineAlpha on the shadow tab, or background opacity.
            if (currentTab == 0) {
                if (editListener != null) {
                    textAlpha = progress;
                    editListener.setTextAlpha(progress);
                }
                valueText.setText("" + textAlpha);
            } else if (currentTab == 1) {
                if (editListener != null) {
                    outlineSize = progress;
                    editListener.setOutlineSize(progress);
                }
                valueText.setText("" + outlineSize);
            } else if (currentTab == 3) {
                if (editListener != null) {
                    outlineAlpha = progress;
                    editListener.setOutlineAlpha(progress);
                }
                valueText.setText("" + outlineAlpha);
            } else if (currentTab == 2) {
                if (editListener != null) {
                    backgroundAlpha = progress;
                    editListener.setBackgroundAlpha(progress);
                }
                valueText.setText("" + backgroundAlpha);
            }
        } else if (seekBar == letterSpacingSeekBar && fromUser) {
            letterSpacing = progress;
            if (editListener != null) {
                editListener.setLetterSpacing(progress);
            }
            // The label shows progress minus 10, so the 0..20 range displays as -10..10, while the
            // field and the listener get the raw progress.
            letterSpacingText.setText("" + (progress - 10));
        } else if (seekBar == lineSpacingSeekBar && fromUser) {
            lineSpacing = progress;
            if (editListener != null) {
                editListener.setLineSpacing(progress);
            }
            lineSpacingText.setText("" + (progress - 10));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    /**
     * Views are bound before setupTabs, setupRecyclers and applyTheme use them. Panels are
     * registered in the order fontRecycler, sizeLayout, paletteLayout for showPanel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarLayout = view.findViewById(IdRes.text_toolbar_layout);
        sectionLayout = view.findViewById(IdRes.text_section_layout);
        cancelButton = view.findViewById(IdRes.text_panel_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(IdRes.text_panel_confirm);
        confirmButton.setOnClickListener(this);
        clearButton = view.findViewById(IdRes.text_panel_clear);
        clearButton.setOnClickListener(this);
        fontTabRadio = view.findViewById(IdRes.text_tab_font);
        fontTabRadio.setOnClickListener(this);
        tabSizeRadio = view.findViewById(IdRes.text_tab_size);
        tabSizeRadio.setOnClickListener(this);
        colorTabRadio = view.findViewById(IdRes.text_tab_color);
        colorTabRadio.setOnClickListener(this);
        tabApplyRadio = view.findViewById(IdRes.text_tab_apply);
        tabApplyRadio.setOnClickListener(this);

        // Below API 21 the radio button drawables are replaced with empty BitmapDrawables, so no
        // radio circle is drawn.
        if (Build.VERSION.SDK_INT < 21) {
            fontTabRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            tabSizeRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            colorTabRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            tabApplyRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        }

        fontRecycler = view.findViewById(IdRes.text_font_list);
        panels.add(fontRecycler);
        sizeLayout = view.findViewById(IdRes.text_size_layout);
        tabLayout = view.findViewById(IdRes.text_tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        paletteRecycler = view.findViewById(IdRes.text_palette_list);
        sliderLabel = view.findViewById(IdRes.text_slider_label);
        letterSpacingSeekBar = view.findViewById(IdRes.text_letter_spacing_bar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        lineSpacingSeekBar = view.findViewById(IdRes.text_line_spacing_bar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingText = view.findViewById(IdRes.text_letter_spacing_value);
        lineSpacingText = view.findViewById(IdRes.text_line_spacing_value);
        panelTitle = view.findViewById(IdRes.text_panel_title);
        valueBar = view.findViewById(IdRes.text_value_bar);
        valueBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(IdRes.text_value);
        alignLayout = view.findViewById(IdRes.text_align_layout);
        LinearLayout sliderLayout = view.findViewById(IdRes.text_slider_layout);
        resetIcon = view.findViewById(IdRes.text_reset);
        resetIcon.setOnClickListener(this);
        styleRecycler = view.findViewById(IdRes.text_style_list);
        letterSpacingProgress = view.findViewById(IdRes.text_letter_spacing_progress);
        letterSpacingProgress.setSeekBarProgressClickListener(this);
        lineSpacingProgress = view.findViewById(IdRes.text_line_spacing_progress);
        lineSpacingProgress.setSeekBarProgressClickListener(this);
        panels.add(sizeLayout);
        shadowContainer = view.findViewById(IdRes.text_shadow_layout);
        shadowRadiusBar = view.findViewById(IdRes.text_shadow_radius_bar);
        shadowRadiusBar.setOnSeekBarChangeListener(this);
        shadowRadiusText = view.findViewById(IdRes.text_shadow_radius_value);
        shadowOffsetBar = view.findViewById(IdRes.text_shadow_offset_bar);
        shadowOffsetBar.setOnSeekBarChangeListener(this);
        shadowOffsetText = view.findViewById(IdRes.text_shadow_offset_value);
        offsetBar = view.findViewById(IdRes.text_offset_bar);
        offsetBar.setOnSeekBarChangeListener(this);
        offsetText = view.findViewById(IdRes.text_offset_value);
        alignLeftButton = view.findViewById(IdRes.text_align_left);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = view.findViewById(IdRes.text_align_center);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = view.findViewById(IdRes.text_align_right);
        alignRightButton.setOnClickListener(this);
        singleLineButton = view.findViewById(IdRes.text_single_line);
        singleLineButton.setOnClickListener(this);
        doubleLineButton = view.findViewById(IdRes.text_double_line);
        doubleLineButton.setOnClickListener(this);
        RelativeLayout editTextContainer = view.findViewById(IdRes.text_edit_container);
        LinearLayout textFrame = view.findViewById(IdRes.text_frame);
        paletteLayout = view.findViewById(IdRes.text_palette_layout);
        panels.add(paletteLayout);
        spacingLabel = view.findViewById(IdRes.text_spacing_label);
        shadowLabel = view.findViewById(IdRes.text_shadow_label);
        // assets must be set before the font adapter is built and before the font task reads the
        // config.
        assets = getActivity().getAssets();
        fontAdapter = new FontAdapter(getActivity(), assets);
        fontAdapter.setFontSelectListener(this);
        // Tabs and lists need every view bound above; applyTheme runs last, so its tints land on
        // controls that are already configured.
        setupTabs();
        setupRecyclers();
        applyTheme();
        // Loads the font list off the main thread; the result reaches fontAdapter in
        // onPostExecute.
        new FontLoadTask().execute(new String[0]);
    }

    /**
     * Links a tab's index to its custom view and to its label view.
     */
    private class TabItem {
        int index;
        View tabView;
        View labelView;

        public TabItem(int index, View tabView, ImageView tabIcon, View textLabel) {
            this.index = index;
            this.tabView = tabView;
            this.labelView = textLabel;
        }
    }

    /**
     * Runs loadFontList on a worker thread and delivers the result on the main thread. Both steps
     * skip their work when fontAdapter is null, and a null list from a failed read is still passed
     * to setFonts.
     */
    class FontLoadTask extends AsyncTask<String, String, List<String>> {
        @Override
        protected List<String> doInBackground(String... strs) {
            if (fontAdapter != null) {
                return loadFontList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> fonts) {
            super.onPostExecute(fonts);
            if (fontAdapter != null) {
                fontAdapter.setFonts(fonts);
            }
        }
    }
}
