/*
 * Time-lapse settings panel with an auto/manual tab and a row of auto, rate and timer buttons.
 * Rate is chosen from an icon row; duration is chosen on a slider whose entry names are drawn as
 * labels in onDraw. The layout is handed to d.c.a.a in the constructor, and child views are looked
 * up only in c, which must run before setPreferenceGroup because hidePanels uses them.
 * setPreferenceGroup finds both preferences, resets them and builds the icon row. Icon clicks,
 * slider moves and the auto button then write the preferences, refresh the auto/manual text and
 * report values to TimeLapseCallback, with a flag that tells rate from duration.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.ListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.google.android.material.slider.Slider;

import d.j.l.x;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseView extends FrameLayout implements d.c.a.a.e_2, View.OnClickListener, com.google.android.material.slider.a {
    private final Context context;

    public TimeLapseView(@NonNull Context context) {
        this(context, null);
    }

    public TimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLapseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for resource lookups and for building the icon row.
        this.context = context;
        // A FrameLayout skips onDraw by default, and the tick labels are drawn in onDraw.
        setWillNotDraw(false);
        initView();
    }

    private ConstraintLayout manualOneLayout;
    private AppCompatTextView manualText;
    private LinearLayout manualSecondLayout;
    private AppCompatImageView autoImage;
    private AppCompatImageView rateImage;
    private AppCompatImageView timerImage;
    private UiOuterRingSlider slider;
    private LinearLayout iconListLayout;
    private IconAdapter iconAdapter;
    /**
     * One holder per rate icon, in icon order; filled by populateIconList and rebound by index in
     * refreshIconList.
     */
    private final List<IconViewHolder> holders = new ArrayList<>();
    private IconListPreference ratePreference, durationPreference;
    private AppCompatTextView tipText;
    /**
     * Flat x, y pairs, two floats per tick along the duration slider.
     */
    private float[] tickPositions;
    /**
     * Set by c and toggleTimerPanel; onDraw recomputes the ticks and clears it.
     */
    private boolean needsTrackLayout;
    private TimeLapseCallback callback;

    private void updateTickPositions() {

        float valueFrom = slider.getValueFrom();
        float valueTo = slider.getValueTo();
        float stepSize = slider.getStepSize();
        int trackWidth = slider.getTrackWidth();
        int trackHei = slider.getTrackHeight();
        int sideMargin = slider.getTrackSidePadding();

        // One tick per step, capped at two track heights per interval: a 600 px track 4 px high
        // allows 75 intervals, so 31 values keep 31 ticks 20 px apart.
        int tickCount = (int) ((valueTo - valueFrom) / stepSize + 1);
        int tickIntervalCount = trackWidth / (trackHei * 2);
        tickCount = Math.min(tickCount, tickIntervalCount + 1);
        if (tickPositions == null || tickPositions.length != tickCount * 2) {
            tickPositions = new float[tickCount * 2];

        }
        float step = (float) trackWidth / (tickCount - 1);
        for (int i = 0; i < tickCount * 2; i += 2) {

            float tickX = sideMargin + (i / 2) * step;

            tickPositions[i] = tickX;
            tickPositions[i + 1] = slider.getTrackTop();
        }
    }


    private void initView() {
        Log.e("TimeLapseView","init");
        d.c.a.a inflater = new d.c.a.a(context);
        // Until c runs, every child view field is null.
        inflater.a(R.layout.layout_video_time_lapse, this, this);
        float dimen = context.getResources().getDimension(R.dimen.ui_camera_time_lapse_slider_textSize);
        paint.setTextSize(dimen);
        paint.setColor(Color.WHITE);
    }

    /**
     * Both preferences are looked up by key and cast to IconListPreference; a null group changes
     * nothing. hidePanels resets both to index 0 before the row is built, so the first icon starts
     * selected.
     */
    public void setPreferenceGroup(PreferenceGroup preferenceGroup) {
        if (preferenceGroup != null) {
            ratePreference = (IconListPreference) preferenceGroup.findPreference("time_lapse_video_rate");
            durationPreference = (IconListPreference) preferenceGroup.findPreference("time_lapse_video_duration");
            hidePanels();
            populateIconList(ratePreference);
        }
    }

    /**
     * Row item for one rate icon; position is set by the adapter's F and is stored as the rate
     * index on click.
     */
    private class IconViewHolder extends RecyclerView.d0 implements OnClickListener {
        ImageView iconView;
        int position;
        View rootView;

        public IconViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = view.findViewById(R.id.popup_icon_list_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            setRateIndex(position);
        }
    }

    /**
     * Used without a RecyclerView: populateIconList calls H and F directly to fill a plain
     * LinearLayout. F shows the icon and marks it selected when its position equals the stored
     * rate index.
     */
    private class IconAdapter extends RecyclerView.h_2<IconViewHolder> {
        final LayoutInflater inflater;
        final int[] icons;

        IconAdapter(Context context, IconListPreference iconPreference) {
            this.inflater = LayoutInflater.from(context);
            this.icons = iconPreference.getIconIds();
        }

        @Override
        public void F(IconViewHolder viewHolder, int position) {
            viewHolder.iconView.setImageResource(icons[position]);
            viewHolder.position = position;
            boolean selected = ratePreference.getValueIndex() == position;
            viewHolder.iconView.setSelected(selected);
        }

        @NonNull
        @Override
        public IconViewHolder H(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_popup_icon_list_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public int o() {
            // The item count is the number of icon ids, or 0 when there are none.
            return icons != null ? icons.length : 0;
        }

    }


    /**
     * After storing the index, refreshIconList moves the highlight, updates the mode text and
     * reports the new rate.
     */
    private void setRateIndex(int index) {
        if (ratePreference != null) {
            ratePreference.setValueIndex(index);
            refreshIconList();
        }
    }

    /**
     * Index 0 of both preferences is what updateModeText treats as auto.
     */
    private void resetPreferences() {
        if (ratePreference != null) {
            ratePreference.setValueIndex(0);
        }
        if (durationPreference != null) {
            durationPreference.setValueIndex(0);
        }

    }

    /**
     * Returns to the starting state: both preferences at 0, the manual tab deselected, and every
     * sub-panel, the slider, its labels and the tip hidden, with the slider set back to 0.
     */
    private void hidePanels() {
        resetPreferences();
        manualOneLayout.setSelected(false);
        manualSecondLayout.setVisibility(GONE);
        iconListLayout.setVisibility(GONE);
        slider.setVisibility(GONE);
        if (slider != null) {
            slider.setValue(0);
        }
        showTickLabels = false;
        postInvalidate();
        tipText.setVisibility(GONE);
    }

    /**
     * Auto text only when both indexes are 0; for example, rate 0 with duration 2 shows manual.
     */
    private void updateModeText() {
        if (ratePreference == null || durationPreference == null) {
            return;
        }
        int rateIndex = ratePreference.getValueIndex();
        int modeIndex = durationPreference.getValueIndex();
        if (rateIndex == 0 && modeIndex == 0) {
            manualText.setText(context.getResources().getString(R.string.fenvaro_auto));
        } else {
            manualText.setText(context.getResources().getString(R.string.fenvaro_manual));
        }


    }

    /**
     * Reports the stored rate value with isRate true.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onValueSelected(ratePreference.getValue(), true);
        }
    }

    /**
     * Relies on holders having one entry per icon, as built by populateIconList for the same rate
     * preference.
     */
    private void refreshIconList() {
        int itemCount = iconAdapter.o();
        for (int i = 0; i < itemCount; i++) {
            IconViewHolder holder = holders.get(i);
            iconAdapter.F(holder, i);
        }
        updateModeText();
        notifyCallback();
    }

    /**
     * A new adapter is built and every row view is replaced, so holders and icons keep the same
     * length. The view becomes visible even when the preference is null.
     */
    private void populateIconList(IconListPreference iconPreference) {
        if (iconPreference != null) {
            Log.e("TimeLapseIconList", "size=" + iconPreference.getIconIds().length);
            iconAdapter = new IconAdapter(context, iconPreference);
            if (iconListLayout != null) {
                iconListLayout.removeAllViews();
                holders.clear();
                int itemCount = iconAdapter.o();
                for (int i = 0; i < itemCount; i++) {
                    IconViewHolder holder = iconAdapter.H(iconListLayout, 0);
                    holders.add(holder);
                    iconAdapter.F(holder, i);
                    iconListLayout.addView(holder.rootView, i);
                }
            }
            updateModeText();
        }
        setVisibility(VISIBLE);
    }


    /**
     * Preferences are reset before the row is rebuilt, so the first icon is bound as selected. The
     * rate value is reported first, then the duration value with isRate false.
     */
    private void selectAutoMode() {
        autoImage.setSelected(true);
        rateImage.setSelected(false);
        timerImage.setSelected(false);
        resetPreferences();
        updateModeText();
        if (ratePreference != null) {
            populateIconList(ratePreference);
            notifyCallback();
        }
        if (callback != null && durationPreference != null) {
            callback.onValueSelected(durationPreference.getValue(), false);
        }
        iconListLayout.setVisibility(GONE);
        slider.setVisibility(GONE);
        if (slider != null) {
            slider.setValue(0);
        }
        showTickLabels = false;
        postInvalidate();
        tipText.setVisibility(GONE);
    }

    /**
     * The rate and timer buttons take the visibility their panels had before this call, because
     * those panels are hidden only afterwards.
     */
    private void toggleManualPanel() {
        int viewVis = manualSecondLayout.getVisibility();
        viewVis = viewVis == View.VISIBLE ? View.GONE : View.VISIBLE;
        manualSecondLayout.setVisibility(viewVis);
        autoImage.setSelected(false);
        rateImage.setSelected(iconListLayout.getVisibility() == View.VISIBLE);
        timerImage.setSelected(slider.getVisibility() == View.VISIBLE);
        iconListLayout.setVisibility(GONE);
        slider.setVisibility(GONE);
        showTickLabels = false;
        postInvalidate();
        tipText.setVisibility(GONE);
        manualOneLayout.setSelected(manualSecondLayout.getVisibility() == VISIBLE);
    }

    /**
     * The rate tip shows only while the icon row is visible; the duration slider and its labels
     * are hidden.
     */
    private void toggleRatePanel() {
        int viewVis = iconListLayout.getVisibility();
        viewVis = viewVis == View.VISIBLE ? View.GONE : View.VISIBLE;
        iconListLayout.setVisibility(viewVis);
        slider.setVisibility(GONE);
        showTickLabels = false;
        postInvalidate();
        autoImage.setSelected(false);
        rateImage.setSelected(iconListLayout.getVisibility() == View.VISIBLE);
        timerImage.setSelected(false);
        tipText.setVisibility(iconListLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
        tipText.setText(context.getResources().getString(R.string.time_lapse_rate));
    }

    private void toggleTimerPanel() {
        iconListLayout.setVisibility(View.GONE);
        int sliderVis = slider.getVisibility();
        sliderVis = sliderVis == View.VISIBLE ? View.GONE : View.VISIBLE;
        slider.setVisibility(sliderVis);
        // Labels are drawn exactly while the duration slider is shown.
        showTickLabels = slider.getVisibility() == View.VISIBLE;
        // Ticks taken while the slider was hidden have no track width, so they are taken again.
        needsTrackLayout = true;
        postInvalidate();
        autoImage.setSelected(false);
        timerImage.setSelected(slider.getVisibility() == View.VISIBLE);
        rateImage.setSelected(false);
        tipText.setVisibility(slider.getVisibility() == VISIBLE ? VISIBLE : GONE);
        tipText.setText(context.getResources().getString(R.string.time_lapse_duration));
    }

    @Override
    public void c(View view, int i, ViewGroup viewGroup) {
        Log.e("TimeLapseView","onInflateFinished");
        if (viewGroup != null) {
            viewGroup.addView(view);
            manualOneLayout = view.findViewById(R.id.time_lapse_manual_one_layout);
            manualText = view.findViewById(R.id.time_lapse_manual_text);
            manualSecondLayout = view.findViewById(R.id.time_lapse_manual_second_layout);
            autoImage = view.findViewById(R.id.time_lapse_auto_image);
            rateImage = view.findViewById(R.id.time_lapse_rate_image);
            timerImage = view.findViewById(R.id.time_lapse_timer_image);
            iconListLayout = view.findViewById(R.id.icon_list_layout);
            slider = view.findViewById(R.id.time_lapse_slide);
            tipText = view.findViewById(R.id.time_lapse_text_tip);
            manualOneLayout.setOnClickListener(this);
            autoImage.setOnClickListener(this);
            rateImage.setOnClickListener(this);
            timerImage.setOnClickListener(this);

            slider.h(this);
            slider.setSelected(true);


        }
        needsTrackLayout = true;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by toggleTimerPanel from the slider's visibility and cleared by every other panel
     * change.
     */
    private boolean showTickLabels = false;

    public interface TimeLapseCallback {
        void onValueSelected(String value, boolean isRate);
    }

    @Override
    public void b(@NonNull Object o, float value, boolean fromUser) {
        onRateSliderChanged((Slider) o, value, fromUser);
    }

    /**
     * Writes the truncated slider value as the duration index on every change, but only user
     * changes reach the callback, with isRate false. Entry values are cast to String, so other
     * CharSequence types throw ClassCastException. For example, value 3.0 stores index 3 and
     * reports entry value 3.
     */
    public void onRateSliderChanged(@NonNull Slider slider, float value, boolean fromUser) {
        Log.e("TimeLapse", "onValueChange  value=" + value + "  fromUser=" + fromUser);
        durationPreference.setValueIndex((int) value);
        updateModeText();
        CharSequence[] datas = durationPreference.getEntryValues();
        if (callback != null && fromUser) {
            callback.onValueSelected((String) datas[(int)value], false);
        }
    }

    public void setTimeLapseCallback(TimeLapseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time_lapse_manual_one_layout) {
            toggleManualPanel();
        } else if (id == R.id.time_lapse_auto_image) {
            selectAutoMode();
        } else if (id == R.id.time_lapse_rate_image) {
            toggleRatePanel();
        } else if (id == R.id.time_lapse_timer_image) {
            toggleTimerPanel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (slider != null && durationPreference != null) {
            // Ticks are recomputed here even while the labels are hidden.
            if (needsTrackLayout) {
                updateTickPositions();
                needsTrackLayout = false;
            }
            int sliderH = slider.getHeight();
            int tabH = manualOneLayout.getHeight();
            int list = manualSecondLayout.getHeight();
            int startSpace = getPaddingStart();
            CharSequence[] datas = durationPreference.getEntries();
            // The baseline is raised by three quarters of the slider height plus the heights of
            // the tab and the manual row.
            int y = h - sliderH * 3 / 4 -tabH-list;
            int tickCount = datas.length;
            // About six label gaps: 31 entries give a step of 5, and fewer than 12 entries label
            // every one.
            int dataStep = Math.max(tickCount / 6, 1);
            if (showTickLabels) {
                int matLayDir = x.C(this);
                // Entry i sits i / range of the way from the first tick to the last, also when
                // the ticks are capped below the entry count.
                float range = slider.getValueTo() - slider.getValueFrom();
                float firstX = tickPositions[0];
                float lastX = tickPositions[tickPositions.length - 2];
                if (matLayDir != View.LAYOUT_DIRECTION_RTL) {
                    for (int i = 0; i < tickCount; i += dataStep) {
                        if (i <= range) {
                            CharSequence cs = datas[(int) (i + slider.getValueFrom())];
                            float baseTextW = paint.measureText(cs.toString());
                            // With firstX 20, lastX 620 and range 30, entry 15 lands at 320 plus
                            // start padding, then is moved left by half its text width.
                            float startX = firstX + (lastX - firstX) * i / range + startSpace;
                            int end = (int) (baseTextW / 2);
                            int tipPaddW = 0;
                            startX = startX - end - tipPaddW;
                            canvas.drawText(cs, 0, cs.length(), startX, y, paint);

                        }
                    }
                } else {
                    // Right-to-left: labels are placed on the mirrored tick positions
                    int startSpaceHei = getPaddingStart();
                    for (int i = 0; i < tickCount; i += dataStep) {
                        if (i <= range) {
                            CharSequence cs = datas[(int) (i + slider.getValueFrom())];
                            float baseTextW = paint.measureText(cs.toString());
                            // Entry i is measured from the right end for right-to-left layouts.
                            float startX = lastX - (lastX - firstX) * i / range + startSpaceHei;
                            int endSpaceW = (int) (baseTextW / 2);
                            startX = startX - endSpaceW;
                            canvas.drawText(cs, 0, cs.length(), startX, y, paint);
                        }
                    }
                }
            }
        }
    }

    // Touches are consumed while the second manual panel is shown
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Otherwise false is returned and the event goes back to the parent.
        return manualSecondLayout.getVisibility() == VISIBLE;
    }
}
