/*
 * Holds one filter category for the category strip: resource ids for its cell's icon, title and
 * colour, the filter items it offers, and an icon array for those items, each stored through a
 * plain setter with no checks.
 */
package com.fenvaro.lib.photos.editor.model;

import java.util.List;

/**
 * A filter category: the icon, title and colour of its cell in the category strip, and its items.
 */
public class FxCategory {
    private int iconRes;
    private int titleRes;
    private int colorRes;
    /**
     * The list is kept by reference, so later changes to the caller's list show up here.
     */
    private List<FilterItem> items;
    private int[] itemIcons;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    public void setItemIcons(int[] itemIcons) {
        this.itemIcons = itemIcons;
    }
}
