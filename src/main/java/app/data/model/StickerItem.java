package app.data.model;

/**
 * One sticker. Type 1 paths lie under the sticker base URL, type 0 paths are loaded as given, and
 * type 2 is a picture picked from the device (a file path).
 */
public class StickerItem {
    private final long id;
    private final String group;
    private String path;
    private int type;

    public StickerItem(long id, String group, String path) {
        this.id = id;
        this.group = group;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
