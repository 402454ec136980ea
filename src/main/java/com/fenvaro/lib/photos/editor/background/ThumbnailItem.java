package com.fenvaro.lib.photos.editor.background;

/**
 * One background group as its tab shows it: the group's name and its thumbnail (the group's
 * first image).
 */
public class ThumbnailItem {
    private final String groupName;
    private final String thumbnail;

    public ThumbnailItem(String groupName, String thumbnail) {
        this.groupName = groupName;
        this.thumbnail = thumbnail;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
