package com.fenvaro.photos.imagefilters.flip;

/**
 * The axis the picture is turned over: HORIZONTAL swaps top and bottom, VERTICAL swaps left and
 * right, BOTH does the two.
 */
public enum FlipMode {
    NONE, HORIZONTAL, VERTICAL, BOTH
}
