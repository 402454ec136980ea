package com.fenvaro.photos.imagefilters;

import com.fenvaro.photos.imagefilters.config.FilterConfig;

/**
 * A catalogue filter drawn by the effect library: it is known by its fx value alone.
 */
public class ImageFilterFx {

    public static class FxConfig extends FilterConfig {
        private final int fxValue;

        public FxConfig(int fxValue) {
            this.fxValue = fxValue;
        }

        public int getFxValue() {
            return fxValue;
        }
    }
}
