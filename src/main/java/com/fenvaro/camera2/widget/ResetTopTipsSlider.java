/*
 * Draws the entry names of a ListPreference as labels above a stepped slider, one label per tick,
 * next to a reset button. setListPreference sets the slider range from the entry values and sets
 * needsLayout. The following onDraw measures the slider track into tickPositions and places the
 * labels along that span.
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

import com.fenvaro.lib.cameracompat.preferences.ListPreference;
import com.google.android.material.slider.Slider;

import filter.camera.snap.photo.video.panorama.R;

public class ResetTopTipsSlider extends ConstraintLayout implements View.OnClickListener, com.google.android.material.slider.a {
    private UiOuterRingSlider slider;
    private ImageButton resetButton;
    private ListPreference listPreference;

    public ResetTopTipsSlider(Context context) {
        this(context, null);
    }

    public ResetTopTipsSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResetTopTipsSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clearing this flag lets the layout run onDraw, where the labels are drawn.
        setWillNotDraw(false);
        // paint is assigned by its field initializer before this body runs, even though it is
        // declared below.
        paint.setTextSize(context.getResources().getDimension(R.dimen.ui_camera_pro_slider_tipSize));
        paint.setColor(Color.WHITE);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Flat x, y pairs, two floats per tick; reallocated only when the tick count changes.
     */
    private float[] tickPositions;
    private boolean needsLayout;


    private void updateTickPositions() {

        float valueFrom = slider.getValueFrom();
        float valueTo = slider.getValueTo();
        float stepSize = slider.getStepSize();
        int trackWidth = slider.getTrackWidth();
        int trackHei = slider.getTrackHeight();
        int sideMargin = slider.getTrackSidePadding();

        // ta tinh xem la trackWidth co bao nhieu chieu cao

        int tickCount = (int) ((valueTo - valueFrom) / stepSize + 1);
        // Each interval needs two track heights: a 600 px track 4 px high allows 75 intervals, so
        // a 31-value range keeps all 31 ticks, while at 20 px only 15 intervals and 16 ticks fit.
        int tickIntervalCount = trackWidth / (trackHei * 2);
        tickCount = Math.min(tickCount, tickIntervalCount + 1);
        if (tickPositions == null || tickPositions.length != tickCount * 2) {
            tickPositions = new float[tickCount * 2];

        }
        // neu tong tick la 31 -->30 khoang
        float step = (float) trackWidth / (tickCount - 1);

        // Even slots take x from the side padding onward, odd slots the track top.
        for (int i = 0; i < tickCount * 2; i += 2) {

            float tickX = sideMargin + (i / 2) * step;

            tickPositions[i] = tickX;
            tickPositions[i + 1] = slider.getTrackTop();
        }
    }


    @Override
    public void b(Object o, float value, boolean fromUser) {
        onSliderChanged((Slider) o, value, fromUser);
    }

    public void onSliderChanged(@NonNull Slider slider, float value, boolean fromUser) {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (slider != null && listPreference != null) {
            int sliderH = slider.getHeight();
            int resetW = resetButton.getWidth();
            CharSequence[] datas = listPreference.getEntries();
            // Tick x values are shifted by the reset button width plus start padding, and the
            // label baseline sits sliderH above this view's bottom.
            int startSpace = resetW + getPaddingStart();
            int y = h - sliderH;
            int tickCount = datas.length;
            // About six label gaps at most: 31 entries give a step of 5, and under 12 entries
            // every entry is labelled.
            int dataStep = Math.max(tickCount / 6, 1);
            // Ticks are computed here, on the draw after setListPreference, so they use the
            // slider's laid-out track size.
            if (needsLayout) {
                updateTickPositions();
                needsLayout = false;
            }
            // Entry i sits i / range of the way from the first tick to the last, also when the
            // ticks are capped below the entry count.
            float range = slider.getValueTo() - slider.getValueFrom();
            float firstX = tickPositions[0];
            float lastX = tickPositions[tickPositions.length - 2];
                for (int i = 0; i < tickCount; i += dataStep) {
                    // With AUTO left off, valueFrom is 1 and range is length - 2, so entry i + 1
                    // is drawn and the last i fails this test; entries 1 through the last are
                    // labelled.
                    if (i <= range) {
                        CharSequence cs = datas[(int) (i + slider.getValueFrom())];
                        float baseTextW = paint.measureText(cs.toString());
                        // With firstX 20, lastX 620 and range 30, i = 15 gives 320 plus startSpace
                        // before half the text width is subtracted.
                        float startX = firstX + (lastX - firstX) * i / range + startSpace;
                        int end = (int) (baseTextW / 2);
                        int tipPaddW = 0;
                        startX = startX - end - tipPaddW;
                        canvas.drawText(cs, 0, cs.length(), startX, y, paint);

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
     * Only applies the range once the children have been found. The reset button is selected when
     * index 0, the AUTO slot when present, is stored.
     */
    public void setListPreference(ListPreference listPreference) {
        this.listPreference = listPreference;
        if (slider != null && listPreference != null) {
            CharSequence[] datas = listPreference.getEntryValues();
            if (datas != null && datas.length > 0) {
                int maxIndex = datas.length - 1;
                boolean hasAuto = false;
                // A leading AUTO entry is left off the slider: the range starts at 1 and the
                // slider opens on the stored value, or on the first manual value for AUTO.
                if ("AUTO".equals(datas[0].toString())) {
                    hasAuto = true;
                    slider.setValueFrom(1);
                } else {
                    slider.setValueFrom(0);
                }
                slider.setValueTo(maxIndex);
                slider.setStepSize(1);
                slider.setValue(Math.max(listPreference.getValueIndex(), hasAuto ? 1 : 0));
                boolean isSelect = listPreference.getValueIndex() == 0;
                resetButton.setSelected(isSelect);
            }
            // Ticks are recomputed on the next draw, once the slider has its track size.
            needsLayout = true;
            postInvalidate();
        }
    }


}
