/*
 * Plain holder for one filter strip cell, with getters and setters. The four-argument constructor
 * fills the icon, name, colour and network flag. intensityEnabled and filterClassName are set only
 * through their setters, and stay false and null otherwise.
 */
package com.fenvaro.lib.photos.editor.model;

/**
 * One filter cell of a filter strip: its icon, name, colour, whether it takes an intensity, and
 * the catalogue class it stands for.
 */
public class FilterItem {
    private int iconRes;
    private String name;
    private int colorRes;
    private boolean networkRes;
    private boolean intensityEnabled;
    private String filterClassName;

    /**
     * Leaves every field at its default: resource ids 0, strings null and flags false.
     */
    public FilterItem() {
    }

    public FilterItem(int resId, String name, int color, boolean isNetworkRes) {
        this.iconRes = resId;
        this.name = name;
        this.colorRes = color;
        this.networkRes = isNetworkRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public boolean isIntensityEnabled() {
        return intensityEnabled;
    }

    public void setIntensityEnabled(boolean intensityEnabled) {
        this.intensityEnabled = intensityEnabled;
    }

    public String getFilterClassName() {
        return filterClassName;
    }

    public void setFilterClassName(String filterClassName) {
        this.filterClassName = filterClassName;
    }
}
