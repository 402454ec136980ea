/*
 * Shows the photo editor's background panel. It has a row of thumbnail tabs backed by a ViewPager,
 * a horizontal color picker, and reset, gallery, cancel and confirm buttons. onAttach builds the
 * color adapter, onCreate takes the host activity and theme, and onViewCreated binds the views and
 * fills the tabs whenever the GroupViewModel delivers its thumbnail list. Color picks, resets,
 * gallery picks and close events are forwarded to the host, and default shared preferences hold
 * the saved tab position and whether a background color was picked. switchPanel, the tab callbacks
 * and the reset button keep the color list, the pager, the two toggle borders and the selected
 * tab's indicator in step.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter.ColorSelectListener;
import com.fenvaro.lib.photos.editor.background.TabPagerAdapter;
import com.fenvaro.lib.photos.editor.background.ThumbnailItem;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.EditorHost.ThemeMode;
import com.fenvaro.lib.photos.editor.controller.ResultCallback;
import com.fenvaro.lib.photos.editor.data.GroupViewModel;
import com.fenvaro.lib.photos.editor.dimen;
import com.fenvaro.lib.photos.editor.group.GroupItem;
import com.fenvaro.lib.photos.editor.group.ImageSelectListener;
import com.fenvaro.lib.photos.editor.drawable;
import com.fenvaro.lib.photos.editor.id;
import com.fenvaro.lib.photos.editor.layout;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends Fragment implements View.OnClickListener,
        ColorSelectListener, TabLayout.OnTabSelectedListener {

    // Dependencies (set in onCreate)
    private EditorHost editorHost;
    /**
     * Stays null when the activity does not implement ImageSelectListener, and gallery results are
     * then dropped in onActivityResult.
     */
    private ImageSelectListener imageSelector;

    // UI references
    private ImageView leftIcon;
    private ImageView rightIcon;
    private BorderImageView resetToggle;
    private BorderImageView colorToggle;
    private RecyclerView colorRecycler;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indicator inside the custom view of the tab most recently selected, unselected or restored
     * by the thumbnail observer. It is null until then, so every use checks it.
     */
    private View selectedTabIndicator;
    /**
     * Created in onAttach, before any view exists, and attached to colorRecycler in onViewCreated.
     */
    private ColorPickerAdapter colorAdapter;
    private TabPagerAdapter tabPagerAdapter;
    private RelativeLayout toolbarLayout;
    private AppCompatTextView titleText;

    // State
    private SharedPreferences prefs;
    /**
     * Overwritten by onTabSelected and again from preferences each time the thumbnail list is
     * delivered.
     */
    private int selectedTab = 0;
    /**
     * Set before removeFragment by the cancel and confirm buttons so that onDestroyView does not
     * report a second, cancelling result.
     */
    private boolean closedByUser = false;
    private ThemeMode themeMode = ThemeMode.DEFAULT;
    // Pre-resolved colors for WHITE themeMode
    private int iconColor = Color.BLACK;
    /**
     * Used by applyThemeColors for every non-default theme. Only WHITE replaces these defaults in
     * onCreate, so any other non-default mode gets black icons on white.
     */
    private int backgroundColor = Color.WHITE;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        View view = tab.getCustomView();
        if (view != null) {
            // Tabs only have a custom view once the thumbnail observer has attached one. Before
            // that the indicator is left alone, but the panel still switches.
            selectedTabIndicator = view.findViewById(id.tabIndicator);
            selectedTabIndicator.setVisibility(View.VISIBLE);
        }
        // Selecting a tab always brings the pages back, hides the color list and clears both
        // toggle borders.
        switchPanel(false);
    }

    @Override
    public void onColorSelect(int color) {
        // Without a host the pick is ignored, and the flag below is not stored either.
        if (editorHost != null) {
            editorHost.onBackgroundColorSelected(color);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // Read by clearColorSelection. Nothing in this class sets it back to false, so
                    // once a color is picked the picker's highlight is no longer cleared.
                    editor.putBoolean("is_background_color", true);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> paths = data.getStringArrayListExtra("key-select-paths");
            if (paths != null && !paths.isEmpty()) {
                // Only the first returned path is used. It goes in as both the second and the last
                // GroupItem argument, with the type "photo".
                String imagePath = paths.get(0);
                GroupItem groupItem = new GroupItem(0, imagePath, null, null,
                        null, "photo", imagePath);
                if (imageSelector != null) {
                    imageSelector.onImageSelected(groupItem);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Item size and spacing are read in pixels from dimension resources.
        colorAdapter = new ColorPickerAdapter(context);
        Resources resources = context.getResources();
        colorAdapter.setItemSize(resources.getDimensionPixelOffset(dimen.colorItemSize));
        colorAdapter.setItemSpacing(resources.getDimensionPixelOffset(dimen.colorItemSpacing));
        colorAdapter.setColorSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == id.cancelButton) {
            // Cancel and confirm share one sequence: mark the close as user-driven, store tab
            // position 0, remove the fragment, then report to the result callback.
            closedByUser = true;
            saveTabPosition();
            if (editorHost != null) {
                editorHost.removeFragment(this);
                ResultCallback callback = editorHost.getResultCallback();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        } else if (v.getId() == id.confirmButton) {
            closedByUser = true;
            saveTabPosition();
            if (editorHost != null) {
                editorHost.removeFragment(this);
                ResultCallback callback = editorHost.getResultCallback();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        } else if (v.getId() == id.galleryButton) {
            // The picked picture comes back to onActivityResult.
            if (editorHost != null) {
                editorHost.getToolbarListener().pickImage();
            }
        } else if (v.getId() == id.colorToggle) {
            // Clears the highlighted color unless one was already picked, then toggles the color
            // list. A second tap hides the list again while the color toggle stays bordered.
            clearColorSelection();
            switchPanel(true);
        } else if (v.getId() == id.resetToggle) {
            // The host restores the default background, and the panel then shows neither pages nor
            // colors, with only the reset toggle bordered.
            if (editorHost != null) {
                editorHost.resetBackground();
            }
            viewPager.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
            clearColorSelection();
            if (selectedTabIndicator != null) {
                selectedTabIndicator.setVisibility(View.GONE);
            }
            resetToggle.setShowBorder(true);
            colorToggle.setShowBorder(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // Each cast is optional: if the activity lacks an interface, the field stays null and the
        // actions that need it do nothing.
        if (activity instanceof EditorHost) {
            this.editorHost = (EditorHost) activity;
        }
        if (activity instanceof ImageSelectListener) {
            this.imageSelector = (ImageSelectListener) activity;
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (editorHost != null) {
            this.themeMode = editorHost.getThemeMode();
        }
        // Colors are resolved once here, and applyThemeColors in onViewCreated applies them to the
        // views.
        if (this.themeMode == ThemeMode.WHITE) {
            this.iconColor = getResources().getColor(ColorRes.whiteThemeForeground);
            this.backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout.fragmentBackground, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers a view destroyed without a cancel or confirm tap, which is treated as a cancel so
        // the result callback still receives onCancel.
        if (!closedByUser) {
            saveTabPosition();
            if (editorHost != null) {
                editorHost.removeFragment(this);
                ResultCallback resultCallback = editorHost.getResultCallback();
                if (resultCallback != null) {
                    resultCallback.onCancel();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Find views
        leftIcon = view.findViewById(id.cancelButton);
        rightIcon = view.findViewById(id.confirmButton);
        colorToggle = view.findViewById(id.colorToggle);
        tabLayout = view.findViewById(id.tabLayout);
        viewPager = view.findViewById(id.viewPager);
        // Linking the tab layout to the pager makes the pager adapter supply the tabs. The
        // thumbnail observer later gives them custom views.
        tabLayout.setupWithViewPager(viewPager);
        colorRecycler = view.findViewById(id.colorRecycler);
        resetToggle = view.findViewById(id.resetToggle);
        toolbarLayout = view.findViewById(id.toolbarLayout);
        titleText = view.findViewById(id.titleText);

        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        resetToggle.setOnClickListener(this);
        colorToggle.setOnClickListener(this);
        view.findViewById(id.galleryButton).setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false);
        // Horizontal strip. Change animations are turned off next so that notifyDataSetChanged in
        // clearColorSelection redraws the items without a cross-fade.
        colorRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) colorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        colorRecycler.setAdapter(colorAdapter);
        // The child fragment manager ties the page fragments to this fragment's lifetime.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);

        // The ViewModel is scoped to this fragment. Observing with the view lifecycle owner stops
        // delivery once the view is destroyed and avoids stacking observers when the view is
        // recreated.
        GroupViewModel groupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        groupViewModel.getThumbnailItems().observe(getViewLifecycleOwner(),
                new Observer<List<ThumbnailItem>>() {
                    @Override
                    public void onChanged(List<ThumbnailItem> thumbnailItems) {
                        if (thumbnailItems == null) {
                            return;
                        }
                        tabPagerAdapter.setItems(thumbnailItems);
                        if (prefs != null) {
                            // Restores the stored tab index. saveTabPosition in this class only
                            // writes 0.
                            selectedTab = prefs.getInt(
                                    "background_tab_position", 0);
                        }
                        int tabCount = thumbnailItems.size();
                        Context context = requireContext();
                        // One center-crop Glide request builder is reused for every tab's
                        // thumbnail.
                        RequestBuilder thumbnailRequest =
                                Glide.with(context)
                                        .asDrawable()
                                        .apply(RequestOptions.centerCropTransform());
                        for (int i = 0; i < tabCount; i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            // Items without a matching tab are skipped rather than failing.
                            if (tab == null) {
                                continue;
                            }
                            ThumbnailItem item = thumbnailItems.get(i);
                            View tabView = LayoutInflater.from(requireContext())
                                    .inflate(layout.itemBackgroundTab, null);
                            tab.setCustomView(tabView);
                            // The parent is the tab view holding the custom view. It is painted
                            // tabBackground for DEFAULT and the white-theme background for any
                            // other mode.
                            ViewParent parent = tab.getCustomView().getParent();

                            if (themeMode == ThemeMode.DEFAULT) {
                                ((ViewGroup) parent).setBackgroundColor(
                                        ContextCompat.getColor(context, ColorRes.tabBackground));
                            } else {
                                ((ViewGroup) parent).setBackgroundColor(
                                        ContextCompat.getColor(context, ColorRes.whiteThemeBackground));
                            }

                            ImageView iconView = tabView.findViewById(id.tabIcon);
                            thumbnailRequest.load(item.getThumbnail()).into(iconView);
                            // Only the stored index shows its indicator. If that index is past the
                            // list, none is shown and selectedTabIndicator keeps its old value.
                            if (i == selectedTab) {
                                selectedTabIndicator = tabView.findViewById(id.tabIndicator);
                                selectedTabIndicator.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        // Runs right after the observer is registered, whether or not thumbnails have arrived yet.
        applyThemeColors();
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Points selectedTabIndicator at the tab being left and hides that indicator.
        View view = tab.getCustomView();
        if (view != null) {
            selectedTabIndicator = view.findViewById(id.tabIndicator);
            selectedTabIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again opens or closes the pages, hides the color list and clears
        // the color border, while keeping the indicator visible.
        toggleVisibility(viewPager);
        if (colorRecycler.getVisibility() == View.VISIBLE) {
            colorRecycler.setVisibility(View.GONE);
        }
        if (colorToggle.isShowBorder()) {
            colorToggle.setShowBorder(false);
        }
        if (selectedTabIndicator != null) {
            selectedTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the resolved icon/background colors to the themed views
     * when the theme is not the default one.
     */
    private void applyThemeColors() {
        if (themeMode != ThemeMode.DEFAULT) {
            toolbarLayout.setBackgroundColor(backgroundColor);
            leftIcon.setColorFilter(iconColor);
            rightIcon.setColorFilter(iconColor);
            titleText.setTextColor(iconColor);
            colorRecycler.setBackgroundColor(backgroundColor);
            Drawable resetDrawable = getResources().getDrawable(drawable.resetIcon);
            if (resetDrawable != null) {
                // SRC_ATOP tints only the icon's opaque pixels, so its shape is kept.
                resetDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                resetToggle.setImageDrawable(resetDrawable);
            }
        }
    }

    /**
     * Toggles the visibility of a given view between GONE and VISIBLE.
     *
     * @param v the view to toggle
     */
    private void toggleVisibility(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the current color selection in the color adapter (-1 = no selection)
     * unless a background color has already been chosen.
     */
    private void clearColorSelection() {
        if (colorAdapter != null && prefs != null) {
            boolean isBackgroundColor =
                    prefs.getBoolean("is_background_color", false);
            if (!isBackgroundColor) {
                // The previous selection is not tracked here, so the whole list is refreshed.
                colorAdapter.setSelectedPosition(-1);
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets the stored background tab position in SharedPreferences to the first tab.
     */
    private void saveTabPosition() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("background_tab_position", 0);
                editor.apply();
            }
        }
    }

    /**
     * Switches the active panel between color picker mode and page mode.
     *
     * @param showColorMode true = toggle the color picker panel,
     *                      false = show the tab pages
     */
    private void switchPanel(boolean showColorMode) {
        // Any panel switch first drops the reset border, since reset mode means neither panel is
        // shown.
        if (resetToggle.isShowBorder()) {
            resetToggle.setShowBorder(false);
        }
        if (showColorMode) {
            // Example: with the list hidden, the first call shows it and the next call hides it.
            // The pager stays hidden both times.
            toggleVisibility(colorRecycler);
            viewPager.setVisibility(View.GONE);
            colorToggle.setShowBorder(true);
            if (selectedTabIndicator != null) {
                selectedTabIndicator.setVisibility(View.GONE);
            }
        } else {
            colorRecycler.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            colorToggle.setShowBorder(false);
        }
    }
}
