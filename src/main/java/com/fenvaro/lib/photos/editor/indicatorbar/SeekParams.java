package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Where the indicator slider is while it moves.
 */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
