/*
 * A panel fragment that lets the user adjust three image filters (rosy, skin whiten and guided
 * smoothing) with sliders and previews each change through the host activity. Each slider listener
 * writes its value into a params object that the fragment owns and adds that object once to a
 * shared ordered filter list. It then asks the image processor to build requests from the whole
 * list, and the host runs them. onCreate finds the host and theme before onCreateView picks a
 * layout, and onViewCreated binds the views, fetches the processor and tints them. OK and cancel
 * pass the processor's current image sources to the host's confirm or cancel call and remove the
 * panel; if the view is destroyed without either button, the images are confirmed.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.core.ImageProcessor;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekParams;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRosy;
import com.fenvaro.photos.imagefilters.ImageFilterSkinWhiten;
import com.fenvaro.photos.imagefilters.ImageGuidedFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.model.ImageSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Rosy filter, skin-whiten and guided smoothing controls.
 */
public class SkinBeautyFragment extends Fragment implements OnSeekChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    // ---- Views ----
    private IndicatorSeekBar indicatorSeekBar;   // Rosy intensity slider
    /**
     * Driven by this fragment's own SeekBar listener, which halves the raw progress before
     * applying it.
     */
    private AppCompatSeekBar whitenSeekBar;       // Skin whiten slider

    private ConstraintLayout panelLayout;
    private AppCompatTextView titleText;
    private AppCompatTextView sliderLabelText;
    private AppCompatTextView extraLabelText;
    private AppCompatTextView resetText;

    /**
     * Has its own anonymous listener, which applies the raw progress unscaled.
     */
    private AppCompatSeekBar guidedSeekBar;           // Guided smooth slider
    private AppCompatTextView secondLabelText;
    private AppCompatTextView secondValueText;

    private AppCompatTextView progressText;
    private AppCompatImageButton okButton;
    private AppCompatImageButton cancelButton;

    // ---- Filter state ----
    private EditorHost callback;
    /**
     * Set in onViewCreated from the host; while it is null the apply helpers return without doing
     * anything.
     */
    private ImageProcessor filterProcessor;

    private float indicatorValue = 0f;           // Rosy intensity
    private float progressValue = 0f;            // Skin whiten value
    /**
     * Set by either button so that onDestroyView, which runs when the panel is removed, does not
     * confirm a second time.
     */
    private boolean actionTaken = false;

    /**
     * These params instances live as long as the fragment and are changed in place, so filterList
     * holds the very objects the sliders update.
     */
    private ImageFilterRosy.RosyParams rosyParams = new ImageFilterRosy.RosyParams();
    private ImageFilterSkinWhiten.SkinWhitenParams skinWhitenParams = new ImageFilterSkinWhiten.SkinWhitenParams();
    private ImageGuidedFilter.GuidedParams guidedParams = new ImageGuidedFilter.GuidedParams();
    /**
     * Ordered by which slider was first moved; the contains check keeps each filter's entry to a
     * single slot.
     */
    private List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> filterList =
            new ArrayList<>();

    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    /**
     * Overwritten in onCreate only for the WHITE theme; any other non-default mode keeps black on
     * white.
     */
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    // ---- Filter helpers ----

    private void applySkinWhiten(float value) {
        // Any exception thrown while setting params or building and submitting requests is caught
        // and discarded, so a slider move that fails leaves the preview as it was.
        try {
            if (filterProcessor == null || callback == null) return;
            // Progress gets the truncated integer and strength gets the exact float; for example,
            // 3.5 yields progress 3 and strength 3.5.
            skinWhitenParams.setProgress((int) value);
            skinWhitenParams.setStrength((float) value);
            Pair<Class<? extends ImageFilter>, ImageFilterSkinWhiten.SkinWhitenParams> item =
                    new Pair<>(ImageFilterSkinWhiten.class, skinWhitenParams);
            // Pair equality compares both members, and because the same skinWhitenParams object is
            // reused on every call, every call after the first finds the existing entry.
            if (filterList.contains(item)) {
                for (int i = 0; i < filterList.size(); i++) {
                    // Matching by identity finds the existing slot, and replacing it in place
                    // keeps the filter's position in the order.
                    if (filterList.get(i).second == item.second) {
                        filterList.set(i, item);
                        break;
                    }
                }
            } else {
                filterList.add(item);
            }
            // The whole list is rebuilt on every change, so the preview shows all touched filters
            // combined rather than only this one.
            List<ImageRequest> results = filterProcessor.buildRequests(filterList, false);
            callback.submitRequests(results);
        } catch (Exception ignored) {
        }
    }

    private void applyRosyFilter(float value) {
        try {
            if (filterProcessor == null) return;
            rosyParams.setProgress((int) value);
            rosyParams.setStrength((float) value);
            Pair<Class<? extends ImageFilter>, ImageFilterRosy.RosyParams> item =
                    new Pair<>(ImageFilterRosy.class, rosyParams);
            // Same single-entry bookkeeping as the skin whiten helper, keyed on the rosyParams
            // instance.
            if (filterList.contains(item)) {
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).second == item.second) {
                        filterList.set(i, item);
                        break;
                    }
                }
            } else {
                filterList.add(item);
            }
            List<ImageRequest> results = filterProcessor.buildRequests(filterList, false);
            callback.submitRequests(results);
        } catch (Exception ignored) {
        }
    }

    private void applyGuidedFilter(float value) {
        try {
            if (filterProcessor == null || callback == null) return;
            guidedParams.setProgress((int) value);
            guidedParams.setStrength((float) value);
            Pair<Class<? extends ImageFilter>, ImageGuidedFilter.GuidedParams> item =
                    new Pair<>(ImageGuidedFilter.class, guidedParams);
            // Same single-entry bookkeeping, keyed on the guidedParams instance.
            if (filterList.contains(item)) {
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).second == item.second) {
                        filterList.set(i, item);
                        break;
                    }
                }
            } else {
                filterList.add(item);
            }
            List<ImageRequest> results = filterProcessor.buildRequests(filterList, false);
            callback.submitRequests(results);
        } catch (Exception ignored) {
        }
    }

    // ---- OnSeekBarChangeListener (skin whiten SeekBar) ----

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The slider is halved, so a progress of 7 gives 3.5, while the label still shows the raw
        // 7.
        progressValue = progress / 2f;
        progressText.setText(progress + " ");
        applySkinWhiten(progressValue);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    // ---- OnSeekChangeListener (rosy intensity) ----

    @Override public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
    }

    @Override public void onSeeking(SeekParams seekParams) {
        // The slider progress is negated and divided by 15; a progress of 30 gives -2, so the rosy
        // params get the opposite sign of the slider.
        float value = -seekParams.progress / 15;
        // Keeps the last derived rosy value.
        indicatorValue = value;
        applyRosyFilter(value);
    }

    @Override public void onStopTrackingTouch(IndicatorSeekBar seekParams) {}

    // ---- Theming ----

    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        // SRC_ATOP paints the tint only over the drawable's opaque pixels, so the thumb and track
        // keep their shapes.
        if (thumb != null) thumb.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) progress.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void applyThemeColors() {
        // In DEFAULT mode the layout's own colors stay; the rosy indicator bar is not among the
        // tinted views.
        if (themeMode != EditorHost.ThemeMode.DEFAULT) {
            panelLayout.setBackgroundColor(backgroundColor);
            titleText.setTextColor(tintColor);
            tintSeekBar(whitenSeekBar);
            tintSeekBar(guidedSeekBar);
            secondLabelText.setTextColor(tintColor);
            secondValueText.setTextColor(tintColor);
            progressText.setTextColor(tintColor);
            sliderLabelText.setTextColor(tintColor);
            extraLabelText.setTextColor(tintColor);
            okButton.setColorFilter(tintColor);
            cancelButton.setColorFilter(tintColor);
            resetText.setTextColor(tintColor);
        }
    }

    // ---- Fragment lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host must implement EditorHost; otherwise callback stays null and the panel shows
        // its controls but cannot filter, confirm or close.
        if (activity instanceof EditorHost) {
            callback = (EditorHost) activity;
        }
        if (callback != null) {
            themeMode = callback.getThemeMode();
        }
        // Must run here, before onCreateView and onViewCreated, because both read themeMode and
        // the colors.
        if (themeMode == EditorHost.ThemeMode.WHITE) {
            tintColor = getResources().getColor(R.color.editorWhiteTintColor);
            backgroundColor = getResources().getColor(R.color.editorWhiteThemeColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any non-default mode gets the white layout, whichever colors were chosen in onCreate.
        if (themeMode != EditorHost.ThemeMode.DEFAULT) {
            return inflater.inflate(R.layout.editor_fragment_skin_beauty_white, container, false);
        }
        return inflater.inflate(R.layout.editor_fragment_skin_beauty, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the panel without pressing either button is treated like OK: the processor's
        // current images are confirmed and the fragment removes itself.
        if (!actionTaken && callback != null) {
            ImageProcessor processor = callback.getImageProcessor();
            if (processor != null) {
                List<ImageSource> images = processor.getImageSources();
                callback.confirmEdit(images);
            }
            callback.removeFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rosy indicator slider
        indicatorSeekBar = view.findViewById(R.id.editor_skin_beauty_frag_iSB);
        // The fragment itself receives the rosy slider's seek events through onSeeking.
        indicatorSeekBar.setOnSeekChangeListener(this);

        // Skin whiten SeekBar
        whitenSeekBar = view.findViewById(R.id.editor_skin_beauty_frag_skinWhitenSB);
        whitenSeekBar.setOnSeekBarChangeListener(this);

        panelLayout = view.findViewById(R.id.editor_skin_beauty_frag_contentPanel);
        titleText = view.findViewById(R.id.editor_skin_beauty_frag_title);
        sliderLabelText = view.findViewById(R.id.editor_skin_beauty_frag_tv1);
        extraLabelText = view.findViewById(R.id.editor_skin_beauty_frag_tv2);
        resetText = view.findViewById(R.id.editor_skin_beauty_frag_reset);
        secondLabelText = view.findViewById(R.id.editor_skin_beauty_frag_tv3);
        guidedSeekBar = view.findViewById(R.id.editor_skin_beauty_frag_guidedSB);
        secondValueText = view.findViewById(R.id.editor_skin_beauty_frag_tv7);
        progressText = view.findViewById(R.id.editor_skin_beauty_frag_tv6);
        okButton = view.findViewById(R.id.editor_skin_beauty_frag_okBtn);
        cancelButton = view.findViewById(R.id.editor_skin_beauty_frag_cancelBtn);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Fetched after the slider listeners are attached; any listener call before this point
        // finds a null processor and does nothing.
        if (callback != null) {
            filterProcessor = callback.getImageProcessor();
        }

        // Must follow the findViewById calls, since applyThemeColors touches these views directly.
        applyThemeColors();


        guidedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label and filter both use the raw progress, unlike the skin whiten slider,
                // which halves it.
                secondValueText.setText(i + "");
                applyGuidedFilter(i);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_skin_beauty_frag_okBtn) {
            // Set before removeFragment so that the onDestroyView it triggers skips its own
            // confirm.
            actionTaken = true;
            if (callback != null) {
                ImageProcessor processor = callback.getImageProcessor();
                if (processor != null) {
                    List<ImageSource> images = processor.getImageSources();
                    callback.confirmEdit(images);
                }
                callback.removeFragment(this);
            }
        } else if (id == R.id.editor_skin_beauty_frag_cancelBtn) {
            actionTaken = true;
            if (callback != null) {
                ImageProcessor processor = callback.getImageProcessor();
                if (processor != null) {
                    List<ImageSource> images = processor.getImageSources();
                    // Cancel hands the same image sources to cancelEdit instead of confirmEdit,
                    // then removes the panel just as OK does.
                    callback.cancelEdit(images);
                }
                callback.removeFragment(this);
            }
        }
    }
}
