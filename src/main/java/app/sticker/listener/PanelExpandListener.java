package app.sticker.listener;

/**
 * The sticker panel, told by its host to slide its pager out of the way.
 */
public interface PanelExpandListener {
    void expandPanel();
}
