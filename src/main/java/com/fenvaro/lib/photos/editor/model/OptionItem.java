package com.fenvaro.lib.photos.editor.model;

/**
 * One choice of a settings list: its name, whether it is chosen, and the size it stands for
 * (size lists only).
 */
public class OptionItem {
    private String name;
    private boolean selected;
    private int size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
