/*
 * Callback contract for receiving filter effects frame by frame, then completion.
 */
package com.fenvaro.cfilters;

public interface FrameListener {
    void onFrame(FilterEffect effect);

    void onDone();
}
