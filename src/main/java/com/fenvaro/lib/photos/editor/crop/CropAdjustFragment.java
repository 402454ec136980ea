/*
 * Hosts the crop screen, where the user crops, straightens, flips, picks an aspect ratio and tunes
 * brightness and contrast, with every change shown at once by the host's EditorView. Each control
 * writes into one shared ImageFilterModel and passes it back to the editor view. The caller
 * supplies the crop ratio and crop rect through the public setters; onViewCreated records the
 * starting angle, brightness, contrast and flip mode. The close button puts that recorded state
 * back, and the apply button commits the model and builds a geometry filter from it. Leaving
 * without pressing either also puts the recorded state back in onDestroyView. The rotate, slider
 * and ratio panels act as toggles, and opening one hides the other two.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DimenRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.IdRes;
import com.fenvaro.lib.photos.editor.LayoutRes;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.model.RatioItem;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.fenvaro.photos.imagefilters.GeometryFilter;
import com.fenvaro.photos.imagefilters.GeometryFilter.ImageFilterModel;
import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.RatioType;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CropAdjustFragment extends Fragment implements View.OnClickListener, TextProgressView.OnSeekBarProgressListener {
    private EditorHost host;
    private ImageButton confirmButton;
    private ImageButton applyButton;
    private ImageButton filterPanelButton;
    private ImageButton flipVerticalButton;
    private ImageButton flipHorizontalButton;
    private ImageButton ratioButton;
    private ImageButton resetButton;
    private ImageButton sliderPanelButton;
    private LinearLayout sliderPanel;
    private LinearLayout bottomBar;
    private LinearLayout filterPanel;
    private LinearLayout resetLayout;
    /**
     * Model taken from the editor view's getCurrentParameter in onCreate, or a new one if none is
     * available. Every control changes it in place and then hands it to updateParameter, so all
     * adjustments add up in this one object.
     */
    private ImageFilterModel filterParams;
    private TextProgressView brightnessSeekBar;
    private TextProgressView contrastSeekBar;
    private AppCompatTextView brightnessText;
    private AppCompatTextView contrastText;
    private AppCompatImageButton brightnessResetButton;
    private AppCompatImageButton contrastResetButton;
    private AppCompatTextView titleText;
    private ConstraintLayout contentLayout;
    private TextProgressView angleSeekBar;
    private ImageButton resetAngleButton;
    private TextView angleText;
    private RecyclerView ratioList;

    /**
     * Set only by setCropRatio. It is the ratio put back on the editor view when the screen closes
     * through the close button or is destroyed without apply.
     */
    private CropRatio appliedCropRatio;
    /**
     * Flip mode recorded in onViewCreated; it is put back on close or on destroy without apply.
     */
    private FlipMode flipMode;
    private float angle = 0f;
    /**
     * initialAngle, initialBrightness and initialContrast are recorded together in onViewCreated
     * and put back together with flipMode.
     */
    private float initialAngle = 0f;
    private int initialBrightness;
    private int initialContrast;
    /**
     * Set to true by both the close and apply clicks before the fragment closes. onDestroyView
     * puts the recorded state back only while it is false, so a screen closed by either button is
     * not restored a second time.
     */
    private boolean applied = false;
    private RectF cropRect = new RectF();
    /**
     * Filled together with cropRect by setCropRect. A new RectF is all zeros, so its width stays 0
     * until setCropRect supplies a real rect, and the restore paths skip setCropRect on the editor
     * in that case.
     */
    private RectF pendingCropRect = new RectF();
    /**
     * Drives which ratio row is highlighted through syncRatioSelection. setCropRatio and
     * resetAdjustments set it; choosing a row in the list does not.
     */
    private CropRatio cropRatio = CropRatio.Free;
    private int ratioIndex = 0;
    private RatioAdapter ratioAdapter;
    private EditorHost.ThemeMode themeStyle = EditorHost.ThemeMode.DEFAULT;
    private int iconColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private boolean edited;
    private int brightness;
    private int contrast;
    /**
     * Matched by position with ratioValues: buildRatioItems pairs entry i of both arrays into one
     * RatioItem. For example, index 6 joins ThreeToFour with Ratio34, and syncRatioSelection uses
     * the same index 6 for Ratio34. Any reordering must be made in all three places.
     */
    private final RatioType[] ratioOptions = new RatioType[]{
            RatioType.Free,
            RatioType.OneToOne,
            RatioType.OneToTwo,
            RatioType.TwoToOne,
            RatioType.TwoToThree,
            RatioType.ThreeToTwo,
            RatioType.ThreeToFour,
            RatioType.FourToThree,
            RatioType.NineToSixteen,
            RatioType.SixteenToNine
    };
    private final CropRatio[] ratioValues = new CropRatio[]{
            CropRatio.Free,
            CropRatio.Ratio11,
            CropRatio.Ratio12,
            CropRatio.Ratio21,
            CropRatio.Ratio23,
            CropRatio.Ratio32,
            CropRatio.Ratio34,
            CropRatio.Ratio43,
            CropRatio.Ratio916,
            CropRatio.Ratio169
    };
    private List<RatioItem> ratioItems = new ArrayList<>();

    /**
     * GONE rather than INVISIBLE, so a hidden panel gives up its layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The toggle button's selected state is the only record of whether its panel is open. This
     * helper and the next two act only when the panel is open.
     */
    private void hideRatioList() {
        if (ratioButton.isSelected()) {
            ratioButton.setSelected(false);
            setViewVisible(ratioList, false);
        }
    }

    private void hideFilterPanel() {
        if (filterPanelButton.isSelected()) {
            filterPanelButton.setSelected(false);
            setViewVisible(filterPanel, false);
        }
    }

    private void hideSliderPanel() {
        if (sliderPanelButton.isSelected()) {
            sliderPanelButton.setSelected(false);
            setViewVisible(sliderPanel, false);
        }
    }

    /**
     * Maps cropRatio to its position in ratioValues and highlights that row; for example, Ratio916
     * gives 8. A null ratio leaves the current highlight as it is. It needs ratioAdapter, so it
     * may run only after onViewCreated has built the adapter.
     */
    private void syncRatioSelection() {
        if (cropRatio != null) {
            switch (cropRatio) {
                case Free:
                    ratioIndex = 0;
                    break;
                case Ratio11:
                    ratioIndex = 1;
                    break;
                case Ratio12:
                    ratioIndex = 2;
                    break;
                case Ratio21:
                    ratioIndex = 3;
                    break;
                case Ratio23:
                    ratioIndex = 4;
                    break;
                case Ratio32:
                    ratioIndex = 5;
                    break;
                case Ratio34:
                    ratioIndex = 6;
                    break;
                case Ratio43:
                    ratioIndex = 7;
                    break;
                case Ratio916:
                    ratioIndex = 8;
                    break;
                case Ratio169:
                    ratioIndex = 9;
                    break;
            }
            ratioAdapter.setSelectedIndex(ratioIndex);
        }
    }

    /**
     * Sets up both sliders from the model and installs their listeners. If filterParams is null,
     * the fields keep their current values, which start at 0. Each reset button is enabled only
     * when its value is non-zero, so a value of 0 gives a disabled reset button.
     */
    private void initSliders() {
        if (filterParams != null) {
            brightness = filterParams.getBrightness();
            contrast = filterParams.getContrast();
        }
        brightnessSeekBar.setMax(50);
        brightnessSeekBar.setProgress(brightness);
        contrastSeekBar.setMax(50);
        contrastSeekBar.setProgress(contrast);

        brightnessText.setText(brightness + "");
        contrastText.setText(contrast + "");
        if (brightness == 0) {
            brightnessResetButton.setEnabled(false);
        } else {
            brightnessResetButton.setEnabled(true);
        }

        if (contrast == 0) {
            contrastResetButton.setEnabled(false);
        } else {
            contrastResetButton.setEnabled(true);
        }
        // Each listener stores the new progress and marks the screen edited. When the editor view
        // exists, it also writes the value into the shared model and pushes the whole model back
        // for a live preview.
        brightnessSeekBar.setSeekBarProgressClickListener(new TextProgressView.OnSeekBarProgressListener() {
            @Override
            public void onProgressChanged(TextProgressView seekBar, int progress) {
                brightness = progress;
                // The brightness label updates before the host check, so it follows the slider
                // even without a host. The contrast listener below updates its label only inside
                // the editor-view branch.
                brightnessText.setText(brightness + "");
                if (host != null) {
                    edited = true;
                    EditorView editorView = host.getEditorView();
                    if (editorView != null) {
                        filterParams.setBrightness(
                                brightness);
                        editorView.updateParameter(filterParams);
                        brightnessResetButton.setEnabled(brightness != 0);
                        brightnessText.setText(brightness + "");
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
            }

            @Override
            public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
            }
        });
        contrastSeekBar.setSeekBarProgressClickListener(new TextProgressView.OnSeekBarProgressListener() {
            @Override
            public void onProgressChanged(TextProgressView seekBar, int progress) {
                contrast = progress;
                if (host != null) {
                    edited = true;
                    EditorView editorView = host.getEditorView();
                    if (editorView != null) {
                        filterParams.setContrast(contrast);
                        editorView.updateParameter(filterParams);
                        contrastResetButton.setEnabled(contrast != 0);
                        contrastText.setText(contrast + "");
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
            }

            @Override
            public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
            }
        });
    }

    /**
     * Clears the list first, so building again on a recreated view does not add a second set of
     * ten rows.
     */
    private void buildRatioItems() {
        ratioItems.clear();
        for (int ratioOption = 0; ratioOption < ratioOptions.length; ratioOption++) {
            RatioItem item = new RatioItem();
            item.setRatioType(ratioOptions[ratioOption]);
            item.setIndex(ratioOption);
            item.setCropRatio(ratioValues[ratioOption]);
            ratioItems.add(item);
        }
    }

    /**
     * Sets brightness, contrast and angle back to zero, the flip mode to NONE and the ratio to
     * Free. Only the local fields change if there is no host or editor view. The model is pushed
     * once after every field is set, and the labels and sliders are then brought into line with
     * the zeros.
     */
    private void resetAdjustments() {
        brightness = 0;
        contrast = 0;
        angle = 0f;
        if (host != null) {
            EditorView editorView = host.getEditorView();
            if (editorView != null) {
                cropRatio = CropRatio.Free;
                editorView.setCropRatio(cropRatio);
                // setSelectedIndex notifies only the new row. The notifyDataSetChanged that
                // follows redraws the row that was highlighted before.
                syncRatioSelection();
                ratioAdapter.notifyDataSetChanged();
                filterParams.setFlipMode(FlipMode.NONE);
                filterParams.setAngle(angle);
                resetAngleButton.setEnabled(angle != 0);
                angleText.setText((int) angle + "");
                filterParams.setBrightness(brightness);
                filterParams.setContrast(contrast);
                editorView.updateParameter(filterParams);
                contrastResetButton.setEnabled(contrast != 0);
                contrastSeekBar.setProgress(contrast);
                contrastText.setText(contrast + "");
                brightnessResetButton.setEnabled(brightness != 0);
                brightnessSeekBar.setProgress(brightness);
                brightnessText.setText(brightness + "");
                angleSeekBar.setProgress((int) angle);

            }
        }
    }

    /**
     * Tints controls only for non-default themes. iconColor and backgroundColor keep their black
     * and white defaults unless onCreate loaded the WHITE theme colours. The three sliders always
     * take their progress colour from the shared colour resource.
     */
    private void applyTheme() {
        if (themeStyle != EditorHost.ThemeMode.DEFAULT) {
            int seekBackground = getResources().getColor(ColorRes.progress_background);
            confirmButton.setColorFilter(iconColor);
            applyButton.setColorFilter(iconColor);
            filterPanel.setBackgroundColor(backgroundColor);
            resetAngleButton.setColorFilter(iconColor);
            filterPanelButton.setColorFilter(iconColor);
            flipVerticalButton.setColorFilter(iconColor);
            flipHorizontalButton.setColorFilter(iconColor);
            ratioButton.setColorFilter(iconColor);
            resetButton.setColorFilter(iconColor);
            sliderPanelButton.setColorFilter(iconColor);
            brightnessResetButton.setColorFilter(iconColor);
            contrastResetButton.setColorFilter(iconColor);
            titleText.setTextColor(iconColor);
            contrastText.setTextColor(iconColor);
            brightnessText.setTextColor(iconColor);
            contentLayout.setBackgroundColor(backgroundColor);
            sliderPanel.setBackgroundColor(backgroundColor);
            bottomBar.setBackgroundColor(backgroundColor);
            brightnessSeekBar.setProgressColor(getResources().getColor(ColorRes.progress_color));
            brightnessSeekBar.setBgColor(seekBackground);
            contrastSeekBar.setProgressColor(getResources().getColor(ColorRes.progress_color));
            contrastSeekBar.setBgColor(seekBackground);
            angleSeekBar.setProgressColor(getResources().getColor(ColorRes.progress_color));
            angleSeekBar.setBgColor(seekBackground);
            angleSeekBar.setThumbColor(getResources().getColor(
                    ColorRes.progress_color));
            angleText.setTextColor(iconColor);
        }
    }

    /**
     * Hides the rotate panel and the ratio list first, so at most one of the three panels is open.
     */
    private void toggleSliderPanel() {
        hideFilterPanel();
        hideRatioList();
        if (sliderPanelButton.isSelected()) {
            sliderPanelButton.setSelected(false);
            setViewVisible(sliderPanel, false);
        } else {
            sliderPanelButton.setSelected(true);
            setViewVisible(sliderPanel, true);
        }
    }

    /**
     * Angle slider callback, paired with onStartTrackingTouch: turns host gestures back on once
     * the drag ends and copies the final angle from the model into the angle field.
     */
    @Override
    public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
        if (host != null) {
            host.setGestureEnabled(true);
        }
        if (filterParams != null) {
            angle = filterParams.getAngle();
        }

    }

    /**
     * Uses the slider progress directly as the angle in degrees. onViewCreated sets the slider
     * maximum to 45. The reset button is enabled for any non-zero angle.
     */
    @Override
    public void onProgressChanged(TextProgressView seekBar, int progress) {
        if (host != null) {
            EditorView editorView = host.getEditorView();
            if (editorView != null) {
                filterParams.setAngle(progress);
                editorView.updateParameter(filterParams);
                resetAngleButton.setEnabled(progress != 0);
                angleText.setText(progress + "");

            }
        }
    }

    /**
     * Turns host gestures off for the whole drag; onStopTrackingTouch turns them back on.
     */
    @Override
    public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
        if (host != null) {
            host.setGestureEnabled(false);
        }
    }


    /**
     * Sets both the ratio used for the row highlight and the ratio put back on close. It must be
     * called before onViewCreated for the list to show it, because syncRatioSelection runs there.
     */
    public void setCropRatio(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
        appliedCropRatio = cropRatio;
    }

    /**
     * RectF.set copies the coordinates, so later changes to the caller's rect do not reach this
     * fragment. A null argument is ignored.
     */
    public void setCropRect(RectF cropRect) {
        if (cropRect != null && this.cropRect != null) {
            this.cropRect.set(cropRect);
            this.pendingCropRect.set(cropRect);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        context.getResources().getDimensionPixelSize(DimenRes.crop_min_size);
    }

    /**
     * host is the activity only when the activity implements EditorHost. Otherwise it stays null,
     * and every host-guarded action in this class does nothing. This must run before
     * onViewCreated, which records its starting values from the model obtained here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            EditorView editorView = host.getEditorView();
            if (editorView != null) {
                filterParams = editorView.getCurrentParameter();
            }
        }
        // Fallback model so that the slider and flip code has an object to write into even without
        // an editor view.
        if (filterParams == null) {
            filterParams = new ImageFilterModel();
            angle = filterParams.getAngle();
        }
        if (host != null) {
            themeStyle = host.getThemeMode();
        }
        // Only the WHITE theme loads its own colours; any other non-default theme is tinted with
        // the black and white field defaults.
        if (themeStyle == EditorHost.ThemeMode.WHITE) {
            iconColor = getResources().getColor(ColorRes.white_icon_color);
            backgroundColor = getResources().getColor(ColorRes.white_background_color);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_crop_adjust, container, false);
    }

    /**
     * Always takes the editor view out of crop mode when the view goes away. If neither button was
     * pressed, it then puts the recorded state back. This path sets the crop rect with true where
     * the close button passes false, and it calls updateParameter after refreshCrop rather than
     * before.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            EditorView editorView = host.getEditorView();
            if (editorView != null) {
                editorView.exitCrop();
            }
        }
        if (!applied && host != null && filterParams != null && host != null) {
            filterParams.setFlipMode(flipMode);
            filterParams.setAngle(initialAngle);
            filterParams.setBrightness(initialBrightness);
            filterParams.setContrast(initialContrast);
            EditorView restoreEditorView = host.getEditorView();
            if (restoreEditorView != null) {
                if (appliedCropRatio != null) {
                    restoreEditorView.setCropRatio(appliedCropRatio);
                }
                if (pendingCropRect.width() != 0f) {
                    restoreEditorView.setCropRect(pendingCropRect, true);
                }
                restoreEditorView.refreshCrop();
                restoreEditorView.updateParameter(filterParams);
                restoreEditorView.setCropState(false);
            }
        }
    }

    /**
     * Reads the angle label again from the model whenever the fragment resumes. The null check on
     * angleText skips this if the view has not been bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (angleText != null && filterParams != null) {
            angle = filterParams.getAngle();
            angleText.setText(String.valueOf((int) angle));
        }
    }

    /**
     * Binds the views, routes every button to onClick, puts the editor into crop mode and records
     * the starting values. It then sets up the angle slider, the ratio list, the brightness and
     * contrast sliders, the highlight and the theme, in that order. syncRatioSelection needs the
     * adapter, and applyTheme needs every view already bound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = view.findViewById(IdRes.crop_close);
        applyButton = view.findViewById(IdRes.crop_apply);
        filterPanelButton = view.findViewById(IdRes.crop_rotate);
        flipVerticalButton = view.findViewById(IdRes.crop_flip_vertical);
        flipHorizontalButton = view.findViewById(IdRes.crop_flip_horizontal);
        ratioButton = view.findViewById(IdRes.crop_ratio);
        resetButton = view.findViewById(IdRes.crop_reset);
        sliderPanelButton = view.findViewById(IdRes.crop_adjust);
        sliderPanel = view.findViewById(IdRes.adjust_panel);
        brightnessResetButton = view.findViewById(IdRes.brightness_reset);
        contrastResetButton = view.findViewById(IdRes.contrast_reset);
        resetLayout = view.findViewById(IdRes.reset_layout);
        titleText = view.findViewById(IdRes.title);
        contentLayout = view.findViewById(IdRes.crop_content);
        bottomBar = view.findViewById(IdRes.bottom_bar);
        brightnessSeekBar = view.findViewById(IdRes.brightness_progress);
        contrastSeekBar = view.findViewById(IdRes.contrast_progress);
        brightnessText = view.findViewById(IdRes.brightness_value);
        contrastText = view.findViewById(IdRes.contrast_value);
        angleSeekBar = view.findViewById(IdRes.angle_progress);
        filterPanel = view.findViewById(IdRes.rotate_panel);
        resetAngleButton = view.findViewById(IdRes.angle_reset);
        angleText = view.findViewById(IdRes.angle_value);
        ratioList = view.findViewById(IdRes.ratio_list);
        confirmButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        filterPanelButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        sliderPanelButton.setOnClickListener(this);
        brightnessResetButton.setOnClickListener(this);
        contrastResetButton.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        angleSeekBar.setSeekBarProgressClickListener(this);
        resetAngleButton.setOnClickListener(this);
        // The angle reset button starts enabled only when the model already has a non-zero angle.
        if (filterParams != null && filterParams.getAngle() != 0) {
            resetAngleButton.setEnabled(true);
        } else {
            resetAngleButton.setEnabled(false);
        }
        if (host != null) {
            EditorView editorView = host.getEditorView();
            if (editorView != null) {
                editorView.setCropMode(true);
            }
        }
        // These recorded values are what close and destroy-without-apply restore. They are taken
        // again each time the view is created, so the restore point is the state at that moment.
        if (filterParams != null) {
            angle = filterParams.getAngle();
            initialBrightness = filterParams.getBrightness();
            initialContrast = filterParams.getContrast();
            initialAngle = angle;
            flipMode = filterParams.getFlipMode();
        }
        // The float angle is cut to an int for the slider and label, so 12.7 shows as 12.
        angleSeekBar.setMax(45);
        angleSeekBar.setProgress((int) angle);
        angleText.setText(String.valueOf((int) angle));
        buildRatioItems();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(layoutManager);
        ratioAdapter = new RatioAdapter(getContext(), ratioItems);
        ratioList.setAdapter(ratioAdapter);
        initSliders();
        syncRatioSelection();
        applyTheme();
    }

    /**
     * Handles every button by view id; crop_reset and reset_layout both lead to resetAdjustments.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close: sets applied first, so onDestroyView does not restore again. It writes the
        // recorded flip, angle, brightness and contrast back into the model, pushes it, and puts
        // back the ratio and, if one was set, the rect. It then refreshes the crop and leaves crop
        // state before closing. Nothing happens if there is no host or model.
        if (id == IdRes.crop_close) {

            applied = true;
            EditorHost editorHost = host;
            if (editorHost != null) {
                ImageFilterModel model = filterParams;
                if (model != null) {
                    model.setFlipMode(
                            flipMode);
                    filterParams.setAngle(initialAngle);
                    filterParams.setBrightness(initialBrightness);
                    filterParams.setContrast(initialContrast);
                    EditorView editorView = host.getEditorView();
                    if (editorView != null) {
                        editorView.updateParameter(filterParams);
                        if (appliedCropRatio != null) {
                            editorView.setCropRatio(appliedCropRatio);
                        }
                        if (pendingCropRect.width() != 0f) {
                            editorView.setCropRect(pendingCropRect, false);
                        }
                        editorView.refreshCrop();
                        editorView.setCropState(false);
                    }
                    host.closeFragment(this);
                }
            }
        } else if (id == IdRes.crop_apply) {
            // Apply: commits the model, then asks the host's filter processor for filters from a
            // one-entry list pairing GeometryFilter with a new ImageFilterModel built from
            // filterParams. The single result at index 0 is cast to ImageFilter and set on the
            // editor view. The fragment closes even without an editor view.
            applied = true;
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    editorView.commitParameter(filterParams);
                    editorView.setGeometryFilter((ImageFilter) host.getFilterProcessor()
                            .createFilters(Collections.singletonList(new Pair<>(GeometryFilter.class,
                                    new ImageFilterModel(filterParams))), false).get(0));
                    editorView.setCropState(false);
                }
                host.closeFragment(this);
            }
        } else if (id == IdRes.crop_rotate) {
            hideRatioList();
            hideSliderPanel();

            if (filterPanelButton.isSelected()) {
                filterPanelButton.setSelected(false);
                setViewVisible(filterPanel, false);
            } else {
                filterPanelButton.setSelected(true);
                setViewVisible(filterPanel, true);
            }
        } else if (id == IdRes.crop_flip_vertical) {
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    if (filterParams.getFlipMode() == FlipMode.VERTICAL) {
                        filterParams.setFlipMode(
                                FlipMode.BOTH);
                    } else if (filterParams.getFlipMode() == FlipMode.HORIZONTAL) {
                        filterParams.setFlipMode(
                                FlipMode.NONE);
                    } else if (filterParams.getFlipMode() == FlipMode.BOTH) {
                        filterParams.setFlipMode(FlipMode.VERTICAL);
                    } else {
                        filterParams.setFlipMode(
                                FlipMode.HORIZONTAL);
                    }
                    editorView.updateParameter(filterParams);
                }
            }
        } else if (id == IdRes.crop_flip_horizontal) {
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    if (filterParams.getFlipMode() == FlipMode.HORIZONTAL) {
                        filterParams.setFlipMode(
                                FlipMode.BOTH);
                    } else if (filterParams.getFlipMode() == FlipMode.VERTICAL) {
                        filterParams.setFlipMode(
                                FlipMode.NONE);
                    } else if (filterParams.getFlipMode() == FlipMode.BOTH) {
                        filterParams.setFlipMode(FlipMode.HORIZONTAL);
                    } else {
                        filterParams.setFlipMode(
                                FlipMode.VERTICAL);
                    }
                    editorView.updateParameter(filterParams);
                }
            }
        } else if (id == IdRes.crop_ratio) {
            hideFilterPanel();
            hideSliderPanel();

            if (ratioButton.isSelected()) {
                ratioButton.setSelected(false);
                setViewVisible(ratioList, false);
            } else {
                ratioButton.setSelected(true);
                setViewVisible(ratioList, true);
            }
        } else if (id == IdRes.angle_reset) {
            if (filterParams != null && host != null) {
                filterParams.resetRotation();
                resetAngleButton.setEnabled(false);
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    filterParams.setAngle(0);
                    editorView.updateParameter(filterParams);
                    angleText.setText(String.valueOf(0));
                    angleSeekBar.setProgress(0);
                }
            }
        } else if (id == IdRes.crop_adjust) {
            toggleSliderPanel();
        } else if (id == IdRes.brightness_reset) {
            brightness = 0;
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    filterParams.setBrightness(brightness);
                    editorView.updateParameter(filterParams);
                    brightnessResetButton.setEnabled(brightness != 0);
                    brightnessSeekBar.setProgress(brightness);
                    brightnessText.setText(brightness + "");
                }
            }
        } else if (id == IdRes.contrast_reset) {
            contrast = 0;
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    filterParams.setContrast(contrast);
                    editorView.updateParameter(filterParams);
                    contrastResetButton.setEnabled(contrast != 0);
                    contrastSeekBar.setProgress(contrast);
                    contrastText.setText(contrast + "");
                }
            }
        } else if (id == IdRes.crop_reset || id == IdRes.reset_layout) {
            resetAdjustments();
        }
    }

    /**
     * Inner class, so each holder reads the fragment's themeStyle and ratioAdapter. Only the
     * thumbnail receives clicks, not the row root.
     */
    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;

        public RatioViewHolder(@NonNull View v) {
            super(v);
            thumbnail = v.findViewById(IdRes.ratio_icon);
            thumbnail.setOnClickListener(this);
            if (themeStyle != EditorHost.ThemeMode.DEFAULT) {
                thumbnail.setBackgroundResource(DrawableRes.ratio_item_background);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION for a holder that is not bound to a position,
            // and such a click is dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && ratioAdapter != null) {
                ratioAdapter.selectRatio(adapterPosition);
            }
        }
    }

    /**
     * Holds the ten RatioItems and tracks the highlight with two indexes, where -1 means none.
     * previousIndex is set while the selected row is being bound. The next selectRatio then
     * redraws it: with row 0 bound as selected, tapping 3 notifies rows 3 and 0, row 0 rebinds
     * with the normal icon and row 3 with the selected icon, which makes 3 the new previousIndex.
     */
    public class RatioAdapter extends RecyclerView.Adapter<RatioViewHolder> {
        private final LayoutInflater inflater;
        private List<RatioItem> items;
        private int selectedIndex = -1;
        private int previousIndex = -1;

        public RatioAdapter(Context context, List<RatioItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Sends the tapped row's ratio straight to the editor view and pushes the model, without
         * changing the fragment's cropRatio field.
         */
        void selectRatio(int index) {
            edited = true;
            CropRatio ratio = items.get(index).getCropRatio();
            selectedIndex = index;
            if (host != null) {
                EditorView editorView = host.getEditorView();
                if (editorView != null) {
                    editorView.setCropRatio(ratio);
                    editorView.updateParameter(filterParams);
                }
            }
            notifyItemChanged(selectedIndex);
            notifyItemChanged(previousIndex);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyItemChanged(selectedIndex);
        }

        @NonNull
        @Override
        public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(LayoutRes.item_crop_ratio, parent, false);
            return new RatioViewHolder(view);
        }

        /**
         * Shows the RatioType's selected icon for the highlighted row and its normal icon for
         * every other row. Recording previousIndex here is what lets the next selectRatio
         * un-highlight this row.
         */
        @Override
        public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
            RatioType ratioType = items.get(position).getRatioType();
            if (selectedIndex == position) {
                previousIndex = selectedIndex;
                holder.thumbnail.setImageResource(ratioType.resSelectIconId);
            } else {
                holder.thumbnail.setImageResource(ratioType.resIconId);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }
}
