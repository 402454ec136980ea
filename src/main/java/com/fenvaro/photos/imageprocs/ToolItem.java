package com.fenvaro.photos.imageprocs;

/**
 * One tool of a tool row: its title and icon resources and whether it is marked
 * (new).
 */
public class ToolItem {
    private int titleRes;
    private int iconRes;
    private boolean marked;
    /**
     * A zoom tool (zoom in or out) of the image tool row.
     */
    private boolean zoomItem;

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setZoomItem(boolean zoomItem) {
        this.zoomItem = zoomItem;
    }
}
