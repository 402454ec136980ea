package com.fenvaro.photos.imagefilters.config;

/**
 * What a catalogue filter is built from. A colour filter needs nothing beyond its matrix; the fx
 * filters carry their effect value (ImageFilterFx.FxConfig).
 */
public class FilterConfig {
}
