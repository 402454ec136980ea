package com.fenvaro.lib.photos.editor.group;

/**
 * Hears an image picked for the background, from a group or from the gallery.
 */
public interface ImageSelectListener {
    void onImageSelected(GroupItem item);
}
