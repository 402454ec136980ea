/*
 * Shows the entries of a ListPreference on a stepped slider, draws each entry's name as a label
 * above its tick, and offers a reset button that returns to AUTO. setListPreference maps the
 * slider range to entry indices and sets needsLayout. The next onDraw then turns the slider's
 * track geometry into tickPositions and places the labels on them. A user move to index 1 or above
 * stores that entry and reports it as an IsoMode; index 0 and the reset button both go through
 * resetToAuto. onFinishInflate must run before setListPreference, or the range is not applied.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.cameracompat.CameraParams;
import com.fenvaro.lib.cameracompat.preferences.ListPreference;
import com.google.android.material.slider.Slider;

import d.j.l.x;

import filter.camera.snap.photo.video.panorama.R;

public class ProIsoView extends ConstraintLayout implements View.OnClickListener, com.google.android.material.slider.a {
    private UiOuterRingSlider slider;
    private ImageButton resetButton;
    private ListPreference listPreference;
    private IsoValueListener listener;

    public ProIsoView(@NonNull Context context) {
        this(context, null);
    }

    public ProIsoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProIsoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw unless this flag is cleared, and the labels are only drawn
        // there.
        setWillNotDraw(false);
        // Field initializers run before this constructor body, so paint already exists although it
        // is declared further down.
        paint.setTextSize(context.getResources().getDimension(R.dimen.ui_camera_pro_slider_tipSize));
        paint.setColor(Color.WHITE);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Flat array of x, y pairs, two floats per tick; it is reallocated only when the tick count
     * changes and is otherwise overwritten in place.
     */
    private float[] tickPositions;
    /**
     * Set by setListPreference and cleared by onDraw once the ticks have been recomputed.
     */
    private boolean needsLayout;


    // Tick positions along the track, stored as (x, y) pairs
    private void updateTickPositions() {
        float valueFrom = slider.getValueFrom();
        float valueTo = slider.getValueTo();
        float stepSize = slider.getStepSize();
        int trackWidth = slider.getTrackWidth();
        int trackHei = slider.getTrackHeight();
        int sideMargin = slider.getTrackSidePadding();


        // One tick per step, capped so ticks stay two track heights apart: 0 to 30 in steps of 1
        // gives 31 ticks, a 600 px track 4 px high allows 600 / 8 = 75 intervals so 31 remain, and
        // at 20 px high only 15 intervals and 16 ticks fit.
        int tickCount = (int) ((valueTo - valueFrom) / stepSize + 1);
        int tickIntervalCount = trackWidth / (trackHei * 2);
        tickCount = Math.min(tickCount, tickIntervalCount + 1);
        if (tickPositions == null || tickPositions.length != tickCount * 2) {
            tickPositions = new float[tickCount * 2];
        }
        // Ticks spread over the whole track width from the side padding: 31 ticks on 600 px are 20
        // px apart.
        float step = (float) trackWidth / (tickCount - 1);
        for (int i = 0; i < tickCount * 2; i += 2) {

            float tickX = sideMargin + (i / 2) * step;

            tickPositions[i] = tickX;
            tickPositions[i + 1] = slider.getTrackTop();
        }
    }

    @Override
    public void b(@NonNull Object o, float value, boolean fromUser) {
        onSliderChanged((Slider) o, value, fromUser);
    }

    /**
     * Acts only on user changes, and only when both a listener and a preference are set. The value
     * is truncated to an entry index. From index 1 up to the last entry, the value is stored and
     * reported, and the entry value must name an IsoMode constant because valueOf throws
     * otherwise. Index 0 goes to resetToAuto, and indexes past the end are ignored.
     */
    public void onSliderChanged(@NonNull Slider slider, float value, boolean fromUser) {
        if (listener != null && fromUser && listPreference != null) {
            CharSequence[] datas = listPreference.getEntryValues();
            int index = (int) value;
            if (datas != null && index >= 1 && index < datas.length) {
                resetButton.setSelected(false);
                String dataValue = datas[index].toString();
                listPreference.setValue(dataValue);
                listener.onIsoValueChanged(CameraParams.IsoMode.valueOf(dataValue));
            } else {
                if (index == 0) {
                    resetToAuto();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ui_slider_resetBtn) {
            resetToAuto();
            // The thumb is moved back to the first slot so it matches AUTO.
            slider.setValue(slider.getValueFrom());
        }
    }

    /**
     * Does nothing while the reset button is already selected, so AUTO is reported once per reset;
     * it also needs both the preference and the listener.
     */
    public void resetToAuto() {
        if (listPreference != null && !resetButton.isSelected()) {
            if (listener != null) {
                resetButton.setSelected(true);
                listPreference.setValue("AUTO");
                listener.onIsoValueChanged(CameraParams.IsoMode.AUTO);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (slider != null && listPreference != null) {
            if (needsLayout) {
                updateTickPositions();
                needsLayout = false;
            }
            int sliderH = slider.getHeight();
            int resetW = resetButton.getWidth();
            CharSequence[] datas = listPreference.getEntries();
            // Tick x values are offset by the reset button width plus start padding when drawn.
            int startSpace = resetW + getPaddingStart();
            int y = h - sliderH;
            int tickCount = datas.length;
            // Keeps about six label gaps: 31 entries give a step of 5, labelling 0, 5, ..., 30,
            // while fewer than 12 entries label every one.
            int dataStep = Math.max(tickCount / 6, 1);
            int matLayDir = x.C(this);
            // Entry i sits i / range of the way from the first tick to the last, also when the
            // ticks are capped below the entry count.
            float range = slider.getValueTo() - slider.getValueFrom();
            float firstX = tickPositions[0];
            float lastX = tickPositions[tickPositions.length - 2];
            if (matLayDir != View.LAYOUT_DIRECTION_RTL) {
                for (int i = 0; i < tickCount; i += dataStep) {
                    if (i <= range) {
                        CharSequence cs = datas[(int) (i + slider.getValueFrom())];
                        float baseTextW = paint.measureText(cs.toString());
                        // With firstX 20, lastX 620 and range 30, entry 15 lands at 320 plus
                        // startSpace; half the text width is then subtracted to centre the label.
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
                        // Entry i is measured from the right end, and the reset button width is
                        // not added on this side.
                        float startX = lastX - (lastX - firstX) * i / range + startSpaceHei;
                        int endSpaceW = (int) (baseTextW / 2);
                        startX = startX - endSpaceW;
                        canvas.drawText(cs, 0, cs.length(), startX, y, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resetButton = findViewById(R.id.ui_slider_resetBtn);
        slider = findViewById(R.id.ui_slider_slider);
        slider.h(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Sets the range 0 to length - 1 in steps of 1 and starts on the stored index, clamping a
     * negative one to 0. The reset button is selected when index 0 is stored. Before the children
     * are found, only the preference is kept.
     */
    public void setListPreference(ListPreference listPreference) {
        this.listPreference = listPreference;
        if (slider != null && listPreference != null) {
            CharSequence[] datas =  listPreference.getEntryValues();
            if (datas != null && datas.length > 0) {
                int maxIndex = datas.length - 1;
                boolean hasAuto = false;
                if ("AUTO".equals(datas[0].toString())) {
                    hasAuto = true;
                }
                slider.setValueFrom(0);
                slider.setValueTo(maxIndex);
                slider.setStepSize(1);
                slider.setSelected(true);
                slider.setValue(Math.max(listPreference.getValueIndex(), 0));
                boolean isSelect = listPreference.getValueIndex() == 0;
                resetButton.setSelected(isSelect);
            }
            needsLayout = true;
            postInvalidate();
        }
    }

    public void setOnIsoValueChangedListener(IsoValueListener listener) {
        this.listener = listener;
    }

    public interface IsoValueListener {
        void onIsoValueChanged(CameraParams.IsoMode isoMode);
    }
}
