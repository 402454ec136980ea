package com.fenvaro.lib.photos.editor.group;

/**
 * One background image of a group, or a picture the user picked (type "photo"). path is what
 * the image is read from: an asset path ("file:///android_asset/...") or a file.
 */
public class GroupItem {
    private final int id;
    private final String path;
    private final String name;
    private final String groupName;
    private final String url;
    private final String type;
    private final String thumbnail;

    public GroupItem(int id, String path, String name, String groupName, String url, String type, String thumbnail) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.groupName = groupName;
        this.url = url;
        this.type = type;
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
