package app.data.model;

/**
 * One sticker group: its name and the icon its tab shows. Type 1 icons lie under the sticker base
 * URL, type 0 icons are loaded as given.
 */
public class StickerInfo {
    private final String name;
    private final String path;
    private final int type;

    public StickerInfo(String name, String path, int type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
