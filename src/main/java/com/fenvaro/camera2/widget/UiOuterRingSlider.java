/*
 * A Material Slider that also strokes a ring around the thumb on every draw. The ring is
 * vertically centred, sized by the halo radius, and coloured from the thumb tint resolved against
 * the current drawable state. The value label is turned off, and a track-top dimension is exposed
 * to callers.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import filter.camera.snap.photo.video.panorama.R;

public class UiOuterRingSlider extends Slider {

    private final float trackTop;
    private final Paint haloPaint = new Paint( Paint.ANTI_ALIAS_FLAG); //创建画笔;
    private final ColorStateList thumbTint;

    public UiOuterRingSlider(Context context) {
        this(context, null);
    }

    public UiOuterRingSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiOuterRingSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once from resources; this class only returns it through getTrackTop.
        trackTop = context.getResources().getDimension(R.dimen.fork_slider_track_top);
        setLabelBehavior(LabelFormatter.LABEL_GONE);
        // The tint list is read once here, so the ring keeps this list even if the thumb tint is
        // replaced later.
        thumbTint = getThumbTintList();
    }

    public float getTrackTop() {
        return trackTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float value = getValue();
        int trackWidth = getTrackWidth();
        int trackSize = getTrackSidePadding();
        // The ring's x is the side padding plus the value's fraction of the track width. With
        // padding 20, width 400 and fraction 0.25, dx is 20 + 100 = 120.
        int dx = trackSize + (int) (trackWidth * valueToPosition(value));
        int cy = getHeight() / 2;
        haloPaint.setColor(resolveColor(thumbTint));
        haloPaint.setStrokeWidth(2.0f);
        haloPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(dx, cy, getHaloRadius(), haloPaint);
        canvas.restore();
    }

    /**
     * Gives the fraction of the range the value covers, mirrored for right-to-left layout.
     * valueFrom 0, valueTo 10 and value 2.5 give 0.25, or 0.75 in RTL.
     */
    private float valueToPosition(float value) {
        float valueFrom = getValueFrom();
        float valueRange = getValueTo() - valueFrom;
        final float valuePosition = (value - valueFrom) / valueRange;
        boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        return isRtl ? 1 - valuePosition : valuePosition;
    }

    private int resolveColor(ColorStateList stateList) {
        return stateList.getColorForState(getDrawableState(), stateList.getDefaultColor());
    }
}
