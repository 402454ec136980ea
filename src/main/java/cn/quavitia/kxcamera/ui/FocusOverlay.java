/*
 * Overlay view that, when enabled, draws a rule-of-thirds grid of two horizontal and two vertical
 * lines across its full size. The grid is drawn in dispatchDraw after the children, so it sits on
 * top of them. setGuidesLine switches it and invalidates so the change shows on the next frame.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import filter.camera.snap.photo.video.panorama.R;

public class FocusOverlay extends ViewGroup {
    private boolean guidesLine = false;
    private Paint paint;

    private float lineWidth;

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getDimension returns pixels, so the stroke width is already scaled for the device
        // density.
        lineWidth = context.getResources().getDimension(R.dimen.guide_line_width);
    }

    private void drawGuides(Canvas canvas, Paint paint) {
        int w = getWidth();
        int h = getHeight();
        // Integer division leaves any remainder in the last band: with a height of 1000, hunit is
        // 333, lines fall at 333 and 666, and the bottom band is 334 tall.
        int hunit = h / 3;
        int vunit = w / 3;
        canvas.drawLine(0, hunit, w, hunit, paint);
        canvas.drawLine(0, 2 * hunit, w, 2 * hunit, paint);
        canvas.drawLine(vunit, 0, vunit, h, paint);
        canvas.drawLine(2 * vunit, 0, 2 * vunit, h, paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (guidesLine) {
            // The paint is built once, on the first grid draw, and reused after that.
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(getResources().getColor(R.color.recording_time_elapsed_text));
                paint.setStrokeWidth(lineWidth);
            }
            drawGuides(canvas, paint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * No child is positioned here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setGuidesLine(boolean value) {
        guidesLine = value;
        invalidate();
    }
}
