package com.fenvaro.photos.imageprocs;

/**
 * Preview requests render for the screen; Final requests render the picture that is saved.
 */
public enum RequestType {
    Preview, Final
}
