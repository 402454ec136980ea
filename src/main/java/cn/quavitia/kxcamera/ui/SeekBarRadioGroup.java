/*
 * Spreads a row of icons across the padded track and lets the user pick one by dragging a thumb
 * drawable along a white line. onMeasure sets the track box, onLayout spaces the icons and stores
 * their centers in indicatorX, and updateThumbBounds centers the thumb on the checked icon at
 * lineY for onDraw to paint. While dragging, the thumb follows the finger and quietly takes any
 * icon it passes; on release the nearest icon is chosen and the listener is told. Once icons are
 * set, a thumb is needed before layout, since onLayout reads the thumb's width.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.quavitia.kxcamera.IconListPreference;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class SeekBarRadioGroup extends View {
    private List<Drawable> indicators;
    private int indicatorSpacing;
    /**
     * Index of the selected icon; onDraw skips that icon so the thumb stands in its place.
     */
    private int checkedPos = 0;

    /**
     * 选定时显示的指示图片
     */
    private Drawable thumb;
    private int trackHeight;
    private int trackWidth;
    private int trackLeft;
    private int trackTop;
    /**
     * 滑块可偏移的距离
     */
    private int thumbOffset;
    private int lineY;
    /**
     * -1 means the line height is derived from the track; any other value is used as lineY
     * directly.
     */
    private int configuredLineY;
    private Paint linePaint;
    private float lineWidth;
    /**
     * Horizontal center of each icon, filled in by onLayout, parallel to indicators.
     */
    private int[] indicatorX;
    private Bitmap normalBitmap, pressedBitmap;
    // 滑块图标是否处于按下状态
    private int pressState = 0;
    private OnCheckedPosChangeListener listener;

    private IconListPreference preference;

    public SeekBarRadioGroup(Context context) {
        super(context);
    }

    /**
     * Styleable entries are read by index: 0 is the line position (default -1), 1 the thumb, 3 the
     * thumb offset. The thumb's two background bitmaps are decoded only on this path.
     */
    public SeekBarRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    fenvaro.app.effect.camera.R.styleable.SeekBarRadioGroup, 0, 0);
            Drawable thumb = a.getDrawable(1);
            thumbOffset = a.getDimensionPixelOffset(3, 0);
            configuredLineY = a.getDimensionPixelSize(0, -1);
            lineWidth = getResources().getDimension(R.dimen.seekbar_radio_line_width);
            // 初始化滑动图标的图片
            normalBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.button10_regulate_bg);
            pressedBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.button10_regulate_bg_on);
            setThumb(thumb);
            // It's now safe to recycle the typed array
            a.recycle();
        }
    }

    /**
     * First icon whose center lies under 5 px from x, else -1, so a drag changes the selection
     * only near an icon. With centers 120 and 220, x 123 gives 0 and x 170 gives -1.
     */
    private int findIndicatorIndex(int x) {
        int index = -1;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (Math.abs(x - indicatorX[i]) < 5) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Nearest icon for a release point. Past the width minus the thumb width it is the last icon,
     * left of the track the first; otherwise it takes the first center right of x and compares x's
     * distance to it with the distance to the center one spacing before it. Spacing 100, centers
     * 50, 150, 250: x 120 gives diff1 70 and diff2 30, so index 1; x 70 gives 20 and 80, so index
     * 0.
     */
    private int indexForX(int x) {
        int index = 0;
        int count = getCount();

        if (x > getWidth() - thumb.getIntrinsicWidth()) {
            index = count - 1;
        } else if (x < trackLeft) {
            index = 0;
        } else {
            for (int i = 0; i < count; i++) {
                if (x < indicatorX[i]) {
                    int diff1 = x - (indicatorX[i] - indicatorSpacing);
                    int diff2 = indicatorX[i] - x;
                    if (diff1 < diff2) {
                        index = i - 1;
                        break;
                    } else if (diff1 > diff2) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Stores the position, re-centers the thumb and redraws; the listener is called only when
     * fireEvent is set and the change is not from a drag, which in this class means only on
     * ACTION_UP.
     */
    private void setCheckedInternal(int checkedPos, boolean fireEvent,
                                    boolean fromMove) {
        this.checkedPos = checkedPos;
        updateThumbBounds(checkedPos);
        invalidate();
        if (null != listener && fireEvent && !fromMove)
            listener.onCheckedPosChanged(this, this.checkedPos, fireEvent);
    }

    /**
     * Centers the thumb on indicatorX[pos] and lineY: center 250, a 40 by 40 thumb and lineY 60
     * give bounds 230, 40, 270, 80. A pos past the last icon puts the left edge at trackLeft.
     */
    private void positionThumbDrawable(Drawable thumb, int pos, int lineY) {
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int left, right, top, bottom;
        if (null == indicatorX) {
            return;
        }
        int maxPos = indicatorX.length - 1;// 最大允许位置索引
        if (null != indicatorX && maxPos >= pos) {
            if (pos > maxPos) {
                pos = maxPos;
            }
            left = indicatorX[pos] - thumbWidth / 2;
        } else {
            left = trackLeft;
        }
        right = left + thumbWidth;

        if (lineY == Integer.MIN_VALUE) {
            Rect bounds = thumb.getBounds();
            top = bounds.top;
            bottom = bounds.bottom;
        } else {
            top = lineY - thumbHeight / 2;
            bottom = lineY + thumbHeight / 2;
        }
        thumb.setBounds(left, top, right, bottom);
    }

    /**
     * Does nothing without a thumb; a negative pos throws on the array read and the old bounds
     * stay.
     */
    private void updateThumbBounds(int s) {
        if (null != thumb) {
            try {
                positionThumbDrawable(thumb, s, lineY);
            } catch (Exception e) {
                // Positioning failures are ignored
            }
        }
    }

    public int getCheckedPos() {
        return checkedPos;
    }

    public int getCount() {
        return null != indicators ? indicators.size() : 0;
    }

    public IconListPreference getPreference() {
        return preference;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    /**
     * Paints the unselected icons, the background bitmap, the thumb, then the line on each side of
     * the thumb with a gap of a quarter thumb width; every position comes from layout and
     * updateThumbBounds.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                if (i != checkedPos) {
                    Drawable d = indicators.get(i);
                    d.draw(canvas);
                }
            }
            if (null != thumb) {
                Rect bound = thumb.getBounds();
                canvas.drawBitmap(
                        pressState == 0 ? normalBitmap : pressedBitmap,
                        bound.left - thumb.getIntrinsicWidth() / 2,
                        bound.top - thumb.getIntrinsicWidth() / 2, new Paint());

                thumb.draw(canvas);
                linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaint.setColor(Color.WHITE);
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                linePaint.setStrokeWidth(lineWidth);
                if (trackLeft < bound.left) {
                    canvas.drawLine(
                            trackLeft,
                            lineY,
                            bound.left - thumb.getIntrinsicWidth() / 4,
                            lineY,
                            linePaint);
                }
                if (bound.right < trackLeft + trackWidth) {
                    canvas.drawLine(bound.right + thumb.getIntrinsicWidth() / 4,
                            lineY,
                            trackLeft + trackWidth, lineY,
                            linePaint);
                }
            }
        }
    }

    /**
     * Track 440, thumb 40 and five 40 px icons give spacing (440 - 40) / 4 = 100, so the centers
     * sit at trackLeft plus 20, 120, 220, 320 and 420.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (null != indicators) {
            if (indicators.size() > 1) {
                indicatorSpacing = (trackWidth - thumb.getIntrinsicWidth())
                        / (indicators.size() - 1);
                for (int i = 0; i < indicators.size(); i++) {
                    Drawable d = indicators.get(i);
                    int cx = trackLeft + indicatorSpacing * i;
                    d.setBounds(cx,
                            trackTop,
                            cx + d.getIntrinsicWidth(),
                            trackTop + d.getIntrinsicHeight());
                    indicatorX[i] = cx + d.getIntrinsicWidth() / 2;
                }
            } else if (indicators.size() == 1) {
                // A lone icon only gets a center, halfway into the free width.
                indicatorSpacing = (trackWidth - thumb.getIntrinsicWidth()) / 2;
                int cx = trackLeft + indicatorSpacing;
                indicatorX[0] = cx + indicators.get(0).getIntrinsicWidth() / 2;
            }
        }

        // Without a configured line, three quarters of the track height, with integer division
        // first: 90 gives 22 * 3 = 66.
        if (configuredLineY == -1) {
            lineY = trackHeight / 4 * 3;
        } else {
            lineY = configuredLineY;
        }
        updateThumbBounds(getCheckedPos());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The track follows the size just measured.
        trackWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        trackHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        trackLeft = getPaddingLeft();
        trackTop = getPaddingTop();
    }

    /**
     * Returns true for every event while enabled, so the rest of the gesture keeps arriving; when
     * disabled it returns false and the touch passes on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressState = 1;
                if (listener != null) {
                    listener.onSeekStart(this);
                }
                if (thumb != null) {
                    invalidate();
                }
                break;
            // onSeekStop comes before the final position is set; then the nearest icon is taken
            // and onCheckedPosChanged fires.
            case MotionEvent.ACTION_UP:
                pressState = 0;
                if (listener != null) {
                    listener.onSeekStop(this);
                }
                int x1 = (int) event.getX();
                int index = indexForX(x1);
                setCheckedInternal(index, true, false);
                break;
            // The thumb's left edge, not its center, follows the finger while x stays between 0
            // and the width minus the thumb width.
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                boolean mismatch = x > getWidth() - thumb.getIntrinsicWidth() || x < 0
                        ? true : false;
                if (null != thumb && !mismatch) {
                    Rect bound = thumb.getBounds();
                    thumb.setBounds(x,
                            bound.top, x + bound.width(), bound.bottom);
                    invalidate();
                }
                //经过指示图标范围时，滑块跟着改变状态
                int newPos = findIndicatorIndex(x);
                // Passing an icon selects it without a callback and snaps the thumb to center on
                // it until the next move.
                if (newPos != -1 && getCheckedPos() != newPos) {
                    setCheckedInternal(newPos, true, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setCheckedPos(int pos) {
        setCheckedInternal(pos, false, false);
    }

    /**
     * Expects a non-null list; allocates matching centers and requests a layout to place them.
     */
    public void setIndicators(List<Drawable> indicators) {
        this.indicators = indicators;
        this.indicatorX = new int[indicators.size()];
        requestLayout();
    }

    public void setOnCheckedChangeListener(OnCheckedPosChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The preference's default image becomes the thumb, and each entry resource id becomes an
     * icon, in order.
     */
    public void setPreference(IconListPreference preference) {
        this.preference = preference;
        setThumb(preference.getDefaultResId());
        List<Drawable> indicators = new ArrayList<>();
        int[] indicatorIds = preference.getEntryResourceIds();
        for (int imgId : indicatorIds) {
            // An id of zero or less throws Resources.NotFoundException naming the key.
            if (imgId > 0) {
                indicators.add(ContextCompat.getDrawable(getContext(), imgId));
            } else {
                throw new Resources.NotFoundException("KEY" + preference.getKey() + "Resource ID #0x0");
            }
        }
        setIndicators(indicators);
    }

    public void setThumb(int thumbResId) {
        Context context = getContext();
        if (null != context) {
            setThumb(ContextCompat.getDrawable(context, thumbResId));
        }
    }

    /**
     * Binds this view as the drawable's callback so it can request redraws, and unhooks a replaced
     * thumb.
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate;
        if (this.thumb != null && thumb != this.thumb) {
            this.thumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        if (thumb != null) {
            thumb.setCallback(this);
        }
        this.thumb = thumb;
        invalidate();
        // Bounds and state are refreshed only when an existing thumb is replaced; a first thumb is
        // placed at the next layout.
        if (needUpdate) {
            updateThumbBounds(getCheckedPos());
            if (thumb != null && thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * onSeekStart on press, onSeekStop on release, then onCheckedPosChanged, which this class
     * always calls with fireEvent true.
     */
    public interface OnCheckedPosChangeListener {
        public abstract void onCheckedPosChanged(SeekBarRadioGroup radioGroup,
                                                 int checkedPos, boolean fireEvent);

        public abstract void onSeekStart(SeekBarRadioGroup radioGroup);

        public abstract void onSeekStop(SeekBarRadioGroup radioGroup);

    }

}
