/*
 * Converts a pinch into a zoom index and draws a ring with the ratio while pinching. onScaleBegin
 * records the starting span and index and shows the ring. onScale turns the span change since then
 * into an index offset and reports only changes. onScaleEnd hides the ring. The drawn ratio comes
 * from zoomValue, set separately, not from the index.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

import java.util.Locale;

/**
 * Pinch zoom: turns the pinch into a zoom index 0..max for its callback, and draws a ring with the
 * zoom ratio while pinching.
 */
public class ScaleHandler extends BaseOverlay {

    /** Told about a pinch zoom. */
    public interface ZoomCallback {
        void onZoomStart();

        void onZoomEnd();

        void onZoomChanged(int index);
    }

    private final Paint paint;
    private final float density;
    private ZoomCallback callback;
    /**
     * Left at 0, every pinch yields index 0.
     */
    private int zoomMax;
    private int zoomIndex;
    private int zoomValue = 100;
    private float startSpan;
    private int startIndex;

    public ScaleHandler(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
    }

    /**
     * Neither redraws nor notifies; it sets the base for the next pinch start.
     */
    public void setZoomIndex(int index) {
        zoomIndex = index;
    }

    /** The zoom ratio shown, in hundredths (100 = 1x). */
    public void setZoomValue(int value) {
        zoomValue = value;
        invalidate();
    }

    public void setZoomCallback(ZoomCallback callback) {
        this.callback = callback;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        startSpan = detector.getCurrentSpan();
        startIndex = zoomIndex;
        setVisible(true);
        if (callback != null) callback.onZoomStart();
        return true;
    }

    /** Spreading the fingers by the overlay's shorter side zooms over the whole range. */
    public boolean onScale(ScaleGestureDetector detector) {
        // At least 1, so an unlaid-out overlay does not divide by zero. Example: side 1000,
        // zoomMax 30, startIndex 10, span up 500 gives delta 0.5, offset 15, index 25. Span down
        // 500 gives -5, clamped to 0.
        int side = Math.max(1, Math.min(getWidth(), getHeight()));
        float delta = (detector.getCurrentSpan() - startSpan) / side;
        int index = Math.max(0, Math.min(zoomMax, startIndex + Math.round(delta * zoomMax)));
        // Only a changed index reaches the callback, so tiny span changes are not reported.
        if (index != zoomIndex) {
            zoomIndex = index;
            if (callback != null) callback.onZoomChanged(index);
        }
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        setVisible(false);
        if (callback != null) callback.onZoomEnd();
    }

    @Override
    public void drawContent(Canvas canvas) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        // 40dp at index 0, up to 80dp at zoomMax; for example, index 15 of 30 gives 60dp.
        float radius = 40 * density * (1 + (zoomMax == 0 ? 0 : (float) zoomIndex / zoomMax));
        canvas.drawCircle(cx, cy, radius, paint);
        // Locale.US keeps the decimal point a dot: 250 shows as "2.5x".
        String text = String.format(Locale.US, "%.1fx", zoomValue / 100f);
        // Lowering the baseline by a third of the text size brings the text near the ring's
        // center.
        canvas.drawText(text, cx, cy + paint.getTextSize() / 3, paint);
    }
}
