package com.fenvaro.photos.imageprocs;

/**
 * A layout of the output picture, known here by its height to width ratio.
 */
public interface Collage {
    float ratio();
}
