package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The panorama's progress: a bar that fills from one end as the sweep goes on, with an indicator
 * at the front of the filled part. The sweep's direction is taken from the first progress that
 * leaves the start (negative to the left, positive to the right) and told to the listener.
 */
public class PanoProgressBar extends View {
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    public interface OnDirectionChangeListener {
        void onDirectionChange(int direction);
    }

    private final Paint backgroundPaint = new Paint();
    private final Paint donePaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private int maxProgress = 100;
    private int progress;
    private int indicatorWidth;
    private int direction = DIRECTION_NONE;
    private OnDirectionChangeListener listener;

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x80000000);
        donePaint.setColor(0xFFFFFFFF);
        indicatorPaint.setColor(0xFFFFC107);
    }

    public void setOnDirectionChangeListener(OnDirectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setDoneColor(int color) {
        donePaint.setColor(color);
        invalidate();
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getDirection() {
        return direction;
    }

    public int getProgress() {
        return progress;
    }

    /** The saving bar fills from the left (true) or from the right. */
    public void setRightIncreasing(boolean rightIncreasing) {
        setDirection(rightIncreasing ? DIRECTION_RIGHT : DIRECTION_LEFT);
    }

    public void setProgress(int progress) {
        if (direction == DIRECTION_NONE && progress != 0) {
            setDirection(progress > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
        }
        this.progress = Math.min(Math.abs(progress), maxProgress);
        invalidate();
    }

    /** Back to the start: nothing filled, no direction. */
    public void reset() {
        progress = 0;
        setDirection(DIRECTION_NONE);
        invalidate();
    }

    private void setDirection(int direction) {
        if (this.direction != direction) {
            this.direction = direction;
            if (listener != null) {
                listener.onDirectionChange(direction);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (direction == DIRECTION_NONE || maxProgress <= 0) {
            return;
        }
        float done = (float) width * progress / maxProgress;
        if (direction == DIRECTION_RIGHT) {
            canvas.drawRect(0, 0, done, height, donePaint);
            canvas.drawRect(done, 0, done + indicatorWidth, height, indicatorPaint);
        } else {
            canvas.drawRect(width - done, 0, width, height, donePaint);
            canvas.drawRect(width - done - indicatorWidth, 0, width - done, height, indicatorPaint);
        }
    }
}
