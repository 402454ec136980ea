/*
 * A drawable-backed menu item carrying visibility, enabled state, an optional child list, a title
 * and a hit-test path. Drawing, sizing, alpha and bounds all go straight to the drawable, so those
 * calls need a non-null drawable. The change listener is told only when notifyListener is called.
 */
package cn.quavitia.kxcamera.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import java.util.List;

public class OverlayItem {
    private boolean visible;
    private List<OverlayItem> children;
    private ChangeListener listener;
    private Drawable drawable;
    private boolean enabled;
    private CharSequence title;
    private Path path;

    public interface ChangeListener {
        void onItemChanged(OverlayItem item);
    }

    public OverlayItem(Drawable drawable, int i) {
        this.drawable = drawable;
        // New items start fully opaque and enabled, but not visible.
        if (this.drawable != null) {
            setAlpha(1.0f);
        }
        this.enabled = true;
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public List<OverlayItem> getChildren() {
        return children;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Path getPath() {
        return path;
    }

    public boolean hasChildren() {
        // An empty but non-null list still counts as having children.
        return children != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    public void setAlpha(float alpha) {
        // Maps 0..1 onto the drawable's 0..255 range with truncation, so 0.5 gives 127.
        drawable.setAlpha((int) (255.0f * alpha));
    }

    public void setBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
    }

    public void setLevel(int level) {}

    public void setPath(Path path) {
        this.path = path;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
