package com.fenvaro.photos.imagefilters.params;

/**
 * The values a panel's slider gives a filter: the slider's progress and the strength made of it.
 * A filter built from them keeps the values of that moment.
 */
public class FilterParams {
    private int progress;
    private float strength;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
