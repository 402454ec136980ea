/*
 * Draws a stroked rectangle for each detected face over the preview. setFaces stores the array and
 * requests a redraw unless paused or blocked. onDraw maps each face's rectangle from driver
 * coordinates into view pixels through a matrix rebuilt on every draw. The enabled flag only stops
 * drawing; stored faces stay until clear.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a frame around each face the camera detects, turned to the display orientation.
 */
public class FaceView extends View implements OverlayControls {
    private final Paint paint;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private Camera.Face[] faces;
    private int displayOrientation;
    private boolean paused;
    private boolean blocked;
    private boolean enabled = true;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        // Stroke width of 2dp in pixels.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public boolean faceExists() {
        return faces != null && faces.length > 0;
    }

    public void setFaces(Camera.Face[] faces) {
        // While paused or blocked, new detections are dropped and the last stored faces remain.
        if (paused || blocked) return;
        this.faces = faces;
        invalidate();
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
    }

    public void setBlockDraw(boolean block) {
        blocked = block;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void clear() {
        // Not subject to pause or block, so faces can be cleared at any time.
        faces = null;
        invalidate();
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        super.setEnabled(enabled);
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enabled || !faceExists()) return;
        // Driver coordinates run -1000..1000 over the picture.
        matrix.reset();
        // Rotate about the origin (the picture center), scale 2000 units to the view size, then
        // move the origin to the view center. Example: view 1000x2000, orientation 90, point
        // (1000,0) rotates to (0,1000), scales to (0,1000), and lands at (500,2000).
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        for (Camera.Face face : faces) {
            rect.set(face.rect);
            // Gives the bounding box of the rotated rectangle, so it stays axis-aligned.
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
    }
}
