/*
 * The callbacks IndicatorSeekBar forwards: each move, and the start and stop of touch tracking.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Hears the indicator slider move.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
