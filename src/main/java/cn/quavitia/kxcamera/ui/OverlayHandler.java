package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * The focus overlay: places the focus ring with its exposure bar and thumb at the focus point,
 * and hides them when cleared or while zooming. The preview UI listens to it.
 */
public class OverlayHandler extends BaseOverlay implements OverlayControls {

    /** The preview UI's side of focusing. */
    public interface Listener {
        void onFocusStart(int x, int y);

        void onFocusPositionChanged(int x, int y);

        void onFocusCleared();

        void onOverlayHidden();

        boolean hasFaces();

        void blockFaceDraw(int x, int y);

        void releaseFaceDraw();
    }

    private Listener listener;
    private MySeekBar seekBar;
    private View seekLabel;
    private ImageView thumbView;
    private ImageView focusView;
    private boolean enabled = true;
    private boolean zooming;
    private int focusX = -1;
    private int focusY = -1;

    public OverlayHandler(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The exposure bar next to the ring, and a label shown with it (may be null). */
    public void setSeekBar(MySeekBar seekBar, View label) {
        this.seekBar = seekBar;
        this.seekLabel = label;
    }

    public void setThumbView(ImageView thumbView) {
        this.thumbView = thumbView;
    }

    public void setFocusView(ImageView focusView) {
        this.focusView = focusView;
    }

    /** Puts the ring at the point; with faces shown, their drawing pauses there. */
    public void setFocusPosition(int x, int y) {
        if (!enabled || zooming) return;
        focusX = x;
        focusY = y;
        if (listener != null) {
            if (listener.hasFaces()) {
                listener.blockFaceDraw(x, y);
            }
            listener.onFocusPositionChanged(x, y);
        }
        setVisible(true);
    }

    public void resetFocus() {
        focusX = -1;
        focusY = -1;
        hideViews();
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
        if (zooming) {
            hideViews();
        }
    }

    private void hideViews() {
        hide(focusView);
        hide(thumbView);
        hide(seekBar);
        hide(seekLabel);
        if (listener != null) {
            listener.releaseFaceDraw();
        }
    }

    private static void hide(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
    }

    @Override
    public void clear() {
        hideViews();
        setVisible(false);
        if (listener != null) {
            listener.onOverlayHidden();
        }
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        setVisible(visible);
        if (!visible) {
            hideViews();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hideViews();
        }
    }

    @Override
    public void refresh() {
        if (focusX >= 0 && listener != null) {
            listener.onFocusPositionChanged(focusX, focusY);
        }
        invalidate();
    }
}
