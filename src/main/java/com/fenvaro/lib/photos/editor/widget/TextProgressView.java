/*
 * A SeekBar with two listener shapes and colour setters. The first overload wraps the framework
 * listener and passes this view and the progress. The second adapts the text panel's names onto
 * the first, so both end in one setOnSeekBarChangeListener call, and a new listener replaces the
 * old one. Colours are set as single-colour tint lists.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider of whole steps whose colours the panels set, reporting to one listener.
 */
public class TextProgressView extends AppCompatSeekBar {

    public interface OnSeekBarProgressListener {
        void onProgressChanged(TextProgressView seekBar, int progress);

        void onStartTrackingTouch(TextProgressView seekBar, int progress);

        void onStopTrackingTouch(TextProgressView seekBar, int progress);
    }

    /**
     * The same reports under the text panel's names: a touch on the slider, its release.
     */
    public interface SeekBarProgressClickListener {
        void onProgressChanged(TextProgressView seekBar, int progress);

        void onProgressClicked(TextProgressView seekBar, int progress);

        void onProgressReleased(TextProgressView seekBar, int progress);
    }

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarProgressClickListener(final OnSeekBarProgressListener listener) {
        // Null clears the framework listener. Otherwise the fromUser flag is dropped, so changes
        // made in code are reported just like drags.
        setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(TextProgressView.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Start and stop report the progress at that moment, read from this view.
                listener.onStartTrackingTouch(TextProgressView.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TextProgressView.this, getProgress());
            }
        });
    }

    public void setSeekBarProgressClickListener(final SeekBarProgressClickListener listener) {
        // Touch start maps to onProgressClicked and touch end maps to onProgressReleased, while
        // progress changes pass straight through.
        setSeekBarProgressClickListener(listener == null ? null : new OnSeekBarProgressListener() {
            @Override
            public void onProgressChanged(TextProgressView seekBar, int progress) {
                listener.onProgressChanged(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
                listener.onProgressClicked(seekBar, progress);
            }

            @Override
            public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
                listener.onProgressReleased(seekBar, progress);
            }
        });
    }

    public void setProgressColor(int color) {
        // One colour for every state, so the tint does not change when the view is pressed or
        // disabled.
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setBgColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
