/*
 * A custom view that draws a round thumb which works as both the shutter and a horizontal zoom
 * slider, together with the progress shown for each camera mode. Dragging the thumb sets a
 * per-millisecond zoom step from its distance to the centre. A background HandlerThread then adds
 * that step to mZoomValue every 10 ms and posts messages to a ZoomHandler, which reports the
 * percentage to ZoomListener on the touch thread. Releasing the finger clears mIsScrolling, which
 * ends that loop and stops the thread. Depending on CameraMode, onDraw also draws a 30-dot
 * time-lapse ring driven by ProgressTimer ticks, a short-video arc, or a photo progress arc
 * animated through setProgress. onLayout must run before drawing or timer use, because it computes
 * the ranges, ring geometry and dots and creates the short-video timer.
 */
package com.fenvaro.camera2.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.camera2.CameraMode;
import com.fenvaro.camera2.timer.ProgressTimer;

import java.lang.ref.WeakReference;

import filter.camera.snap.photo.video.panorama.R;

/**
 * 底部缩放 拍照 定时闪拍和短视频
 */
public final class ZoomAndShotView extends View implements ProgressTimer.TimerListener {
    private static final String tag = "ZoomAndShotView";
    private final Rect mViewRect = new Rect();
    /**
     * Copy of the thumb bounds used for hit testing in onDown; during a drag it is shifted by each
     * scroll delta.
     */
    private final RectF mThumbRect = new RectF();
    /**
     * 缩放值的范围
     */
    private int mZoomRange = 0;
    /**
     * 圆圈显示在屏幕边缘时 对应左侧的x值
     */
    private int mMinX = 0;
    /**
     * 圆圈显示在屏幕边缘时 对应右侧的x值
     */
    private int mMaxX = 0;
    private Context mContext;
    private Drawable mThumb;
    private int mThumbWidth;
    /**
     * 底部文字绘制画笔
     */
    private Paint mTextPaint = new Paint();
    /**
     * 缩放描述信息+和-
     */
    private Rect mTextBounds = new Rect();
    /**
     * 控件中间的x坐标 圆环为中心点水平线
     */
    private float mCenterX;
    /**
     * 滑动距离
     */
    private float mScrollOffset = 0.0f;
    /**
     * 底部圆形两侧的x坐标距离
     */
    private float mBottomCircleSpace;
    /**
     * 当前缩放值
     */
    private volatile float mZoomValue = 0.0f;
    /**
     * 定位点的颜色
     */
    private int[] mPointColors = new int[]{R.color.point_color0, R.color.point_color1, R.color.point_color2};
    /**
     * Photo progress from 0 to 100, set by the progress animator through setProgress; the arc is
     * drawn only while it is strictly between 0 and 100.
     */
    private int mProgress;
    /**
     * Shared with the zoom thread: while true, the runnable keeps stepping the zoom, and clearing
     * it on release ends that loop.
     */
    private volatile boolean mIsScrolling = false;
    private ZoomListener mListener;
    private Paint mProgressPaint;
    private RectF mRingRect = new RectF();
    /**
     * Number of time-lapse ring dots; with 30 dots, each one is 12 degrees apart.
     */
    private final int mDotCount = 30;
    /**
     * Dot centres filled by initRingDots during layout, indexed from the top of the ring going
     * clockwise.
     */
    private float[] mDotXs;
    private float[] mDotYs;
    private int mInterval = 0;
    private int mDuration = 0;
    /**
     * Number of completed interval rounds in a time lapse with a set duration.
     */
    private int mTimerEndCount = 0;
    private Paint mTimeLapsePaint;
    private float mTimeLapseStrokeWidth;
    private float mTimeLapseMarkWidth;
    /**
     * 定时闪拍 点paint
     */
    private Paint mDotPaint;
    /**
     * 是否允许变焦
     */
    private boolean mIsAllowZoom = true;
    /**
     * 定时闪拍计时任务是否结束
     */
    private boolean mTimerEnded = false;
    private ProgressTimer mTimer;
    /**
     * 定时闪拍 当前计时进度
     */
    private int mTimerProgress = -1;
    /**
     * Index of the last highlighted time-lapse dot; drawTimeLapseDots advances it on each frame
     * and wraps it back to 0 at mDotCount.
     */
    private int mDotIndex = 0;
    private boolean mIsTimeLapseRunning = false;
    private ObjectAnimator mProgressAnimator;
    private final Paint mShortVideoBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShortVideoProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mShortVideoRect = new RectF();
    private float mShortVideoInnerWidth;
    private int mShortVideoProgress = 0;
    private ProgressTimer shortTimer;
    private CameraMode mMode;
    private float originStrokeWidth;
    private float zoomStrokeWidth;
    /**
     * Created on the touch thread in startZoomThread, so the zoom thread uses it to deliver its
     * results there.
     */
    private ZoomHandler mMessageHandler;
    private HandlerThread mZoomThread;
    private Handler mThreadHandler;
    /**
     * Milliseconds between zoom steps in mOnZoomRunnable; it also multiplies mZoomStep to give the
     * amount added per step.
     */
    private final float scrollDelay = 10.0f;
    /**
     * Written by both onScroll and the zoom thread, so each scroll event restarts the 10 ms wait
     * before the next step.
     */
    private volatile long mStopScrollTime;
    private boolean mIsShortVideo = false;
    /**
     * The fast rate is mZoomRange spread over 2 seconds and the slow rate over 40 seconds; both
     * are set in onLayout.
     */
    private final double fastScrollDivisor = 2.0d;
    private final double slowScrollDivisor = 40.0d;
    private double mFastZoomRate = 0.0d;
    private double mSlowZoomRate = 0.0d;
    /**
     * Signed zoom units per millisecond, from about -(fast-slow) at the left limit to +(fast-slow)
     * at the right limit; it is 0 at the centre.
     */
    private volatile double mZoomStep;
    private double mRightRatio;
    private float mRightRange;
    private double mLeftRatio;
    private float mLeftRange;
    /**
     * Turns gestures on the thumb into shutter taps, long presses and drags that change the zoom.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // The thumb rect is refreshed from the current drawable bounds so that the hit test
            // uses the recentred position after a previous release.
            if (mThumb != null) {
                mThumbRect.set(mThumb.getBounds());
                float x = e.getX();
                float y = e.getY();
                Log.e("TimeLapse", "onDown" + "  mIsAllowZoom=" + mIsAllowZoom);
                //用来判断是否点击的是 缩放圈区域圆心
                if (mThumbRect.contains((int) x, (int) y)) {
                    setPressed(true);
                    //通知view的父控件不拦截触摸事件
                    disallowParentIntercept();
                    // Returning true keeps the gesture; a down outside the thumb returns false, so
                    // the view does not take the rest of that touch sequence.
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is consumed only when a listener exists to receive it.
            if (mListener != null) {
                mListener.onSingleTap();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsAllowZoom) {
                if (mThumb != null) {
                    // Running total of horizontal movement; distanceX is old minus new position,
                    // so dragging right makes it positive.
                    mScrollOffset -= distanceX;
                    final float thumbCenterX = mThumbRect.centerX();
                    // The thumb moves only while the total offset is within half the zoom range,
                    // or while its current centre is strictly between mMinX and mMaxX.
                    if (!(Math.abs(mScrollOffset) > mZoomRange / 2) || thumbCenterX > mMinX && thumbCenterX < mMaxX) {
                        // Target centre, clamped to [mMinX, mMaxX], so the drawn thumb never
                        // passes the "+" and "-" signs.
                        float mx = mThumbRect.centerX() - distanceX;
                        if (mx < mMinX) {
                            mx = mMinX;
                        }
                        if (mx > mMaxX) {
                            mx = mMaxX;
                        }
                        // The hit-test rect follows the raw delta, while the drawable bounds below
                        // use the clamped centre.
                        mThumbRect.offset(-distanceX, 0);
                        final int left = (int) (mx - mThumbWidth / 2);
                        final int top = (int) mThumbRect.top;
                        final int right = (int) (mx + mThumbWidth / 2);
                        final int bottom = (int) mThumbRect.bottom;
                        mThumb.setBounds(left, top, right, bottom);
                        // Each drag event pushes back the zoom thread's next step.
                        mStopScrollTime = System.currentTimeMillis();
                        // Worked example with mMinX 120, mMaxX 960 and centre 540: each half range
                        // is 420. A centre at 750 gives a ratio of 0.5, and at 330 it gives -0.5.
                        // With fast 0.42 and slow 0.021, the step is ±0.1995 units per ms.
                        if (mx > mCenterX) {
                            mRightRatio = (mx - mCenterX) / mRightRange;
                            mZoomStep = mRightRatio * (mFastZoomRate - mSlowZoomRate);
                        } else {
                            mLeftRatio = (mx - mCenterX) / mLeftRange;
                            mZoomStep = mLeftRatio * (mFastZoomRate - mSlowZoomRate);
                        }
                        Log.e("zoomScroll", "mIsScrolling=" + mIsScrolling);
                        // Only the first drag event of a gesture starts the thread; stopZoomThread
                        // clears mThreadHandler so that a later drag can start a new one.
                        if (!mIsScrolling && mThreadHandler == null) {
                            mIsScrolling = true;
                            startZoomThread();
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (mListener != null) {
                mListener.onLongPress();
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            // Flings are consumed and have no effect of their own.
            return true;
        }
    };
    private GestureDetector mGestureDetector;

    /**
     * 缩放线程 变焦
     */
    private final Runnable mOnZoomRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the clock until release or detach clears mIsScrolling. Each time 10 ms have
            // passed since the last step or scroll event, it applies one step and clamps the value
            // to [0, mZoomRange].
            while (mIsScrolling) {
                Log.e(tag, "System.currentTimeMillis()=" + System.currentTimeMillis() + "  mStopScrollCurrentTime=" + mStopScrollTime);
                long t = System.currentTimeMillis() - mStopScrollTime;
                if (t >= scrollDelay) {
                    mStopScrollTime = System.currentTimeMillis();

                    // Example: mZoomStep 0.1995 gives 1.995 units every 10 ms, so a range of 840
                    // goes from 0 to full in about 4.2 seconds.
                    double step = scrollDelay * mZoomStep;
                    mZoomValue += step;
                    if (mZoomValue < 0) {
                        mZoomValue = 0.0f;
                    }
                    if (mZoomValue > mZoomRange) {
                        mZoomValue = mZoomRange;
                    }
                    Log.e(tag, "mOnZoomRunnable" + "  mMessageHandler=" + mMessageHandler.getLooper());
                    // Pending updates are dropped so that only the newest zoom value is reported,
                    // through message 18.
                    mMessageHandler.removeCallbacksAndMessages(null);
                    mMessageHandler.sendEmptyMessage(18);
                    Log.e(tag, "mOnZoomRunnable" + "  mListener=" + mListener);
                }
            }
            // Message 17 makes the handler stop the thread and fire onZoomEnd on the touch thread
            // once the loop has exited.
            mMessageHandler.removeCallbacksAndMessages(null);
            mMessageHandler.sendEmptyMessage(17);
        }
    };

    public ZoomAndShotView(@NonNull Context context) {
        this(context, null);
    }

    public ZoomAndShotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomAndShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.e(tag, "ZoomAndShotView");
        // The thumb drawable comes from the first attribute of the ZoomAndShotView styleable; the
        // paints, gesture detector, animator and time-lapse timer are then built in initPaints.
        final TypedArray a = context.obtainStyledAttributes(attrs, com.fenvaro.camera2.R.styleable.ZoomAndShotView, defStyle, 0);
        setThumb(a.getDrawable(0));
        a.recycle();
        initPaints(context);
    }

    /**
     * 更新短视频进度
     */
    public void setShortVideoProgress(int progress) {
        updateShortVideoProgress(progress);
    }

    /**
     * Holds the view only weakly; message 18 reports the zoom percentage and message 17 tears down
     * the zoom thread.
     */
    static class ZoomHandler extends Handler {

        WeakReference<ZoomAndShotView> viewRef;

        ZoomHandler(ZoomAndShotView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.e("mOnZoomRunnable", "  msg=" + msg);
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    Log.e("mOnZoomRunnable", "HandlerMessage");
                    viewRef.get().notifyZoomChange();
                    break;
                case 17:
                    viewRef.get().stopZoomThread();
                default:
                    break;
            }
        }
    }

    /**
     * Mutates the thumb so that state changes do not affect other users of the same drawable, then
     * applies the current pressed state.
     */
    private void updateThumbState() {
        if (mThumb != null) {
            mThumb = mThumb.mutate();
            if (mThumb.isStateful()) {
                mThumb.setState(getDrawableState());
            }
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            //通知父控件不拦截触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Release or cancel is handled here before the gesture detector runs. The thumb recentres and
     * the drag offset is reset, and then either the zoom loop is ended or onTouchUp is sent as a
     * shutter release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            if (!isEnabled()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
                updateThumbBounds();
                if (mListener != null) {
                    // Both branches run only when a listener is set.
                    if (mIsScrolling) {//说明松手前处于滑动状态
                        mIsScrolling = false;
                    } else {//说明松手前处于单击拍照
                        mListener.onTouchUp();
                    }
                }
                invalidate();//drawable每改变一次就需要重新绘制
            }
        }
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * 通知缩放比例变化
     */
    private void notifyZoomChange() {
        // The value is sent as a percentage of mZoomRange; for example, 420 of 840 is reported as
        // 50.
        if (mListener != null) {
            Log.e("mOnZoomRunnable", "onZoomChange   precent=" + mZoomValue * 100.0f / mZoomRange);
            mListener.onZoomChange(mZoomValue * 100.0f / mZoomRange);
        }
    }

    /**
     * 结束缩放线程
     */
    private void stopZoomThread() {
        // Returns early when no thread is running, so detaching the view after a normal stop does
        // not fire onZoomEnd twice.
        if (mZoomThread == null) {
            return;
        }
        if (mListener != null) {
            mListener.onZoomEnd();
        }
        mZoomThread.quitSafely();
        if (mZoomThread.getLooper() != null) {
            mZoomThread.quitSafely();
        }
        // Clearing both references lets onScroll start a new thread on the next drag.
        mZoomThread = null;
        mThreadHandler = null;
    }

    /**
     * onZoomStart fires before the thread exists. The handler is created once and reused, and the
     * runnable is posted to the new thread's looper.
     */
    private void startZoomThread() {
        if (mListener != null) {
            mListener.onZoomStart();
        }
        if (mMessageHandler == null) {
            mMessageHandler = new ZoomHandler(this);
        }
        mZoomThread = new HandlerThread("ZoomShotView");
        mZoomThread.start();
        mThreadHandler = new Handler(mZoomThread.getLooper());
        mThreadHandler.post(mOnZoomRunnable);
    }

    /**
     * Recentres the thumb at its intrinsic size inside the view and resets the drag offset; this
     * runs on layout, size change, thumb change and release.
     */
    private void updateThumbBounds() {
        mScrollOffset = 0;
        final Drawable thumb = mThumb;
        if (thumb != null) {
            final int width = thumb.getIntrinsicWidth();
            final int height = thumb.getIntrinsicHeight();
            final int viewX = mViewRect.centerX();
            final int viewY = mViewRect.centerY();
            final int left = viewX - width / 2;
            final int top = viewY - height / 2;
            final int right = viewX + width / 2;
            final int bottom = viewY + height / 2;
            thumb.setBounds(left, top, right, bottom);
            mThumbRect.set(thumb.getBounds());
            invalidate();
        }
    }

    /**
     * Converts a percentage into zoom units; for example, 50 with a range of 840 gives 420. It
     * uses whatever mZoomRange was set by the last layout.
     */
    public void setZoomPercent(float progress) {
        Log.e(tag, "initValue");
        mZoomValue = progress / 100 * mZoomRange;
    }

    /**
     * 恢复短视频计时
     */
    public void resumeShortVideoTimer() {
        // These timer controls use shortTimer, which initShortVideo creates on the first layout.
        shortTimer.resume(System.currentTimeMillis());
    }

    /**
     * 恢复定时闪拍计时
     */
    public void resumeShotTimer() {
        mTimer.resume(System.currentTimeMillis());
    }

    /**
     * 停止计时
     */
    public void stopShortVideoTimer() {
        shortTimer.pause();
    }

    /**
     * 停止记时
     */
    public void stopShotTimer() {
        mTimer.pause();
    }

    /**
     * 当拍短视频
     */
    public void startShortVideo(int durationMs) {
        // Progress ticks from the timer go straight into the short-video arc; the start and end
        // callbacks do nothing here.
        shortTimer.setDuration(durationMs);
        shortTimer.setTimerListener(new ProgressTimer.TimerListener() {
            @Override
            public void onTimerTaskStart() {

            }

            @Override
            public void onTimerTaskEnd() {

            }

            @Override
            public void setTimerProgress(int progress) {
                //显示圈圈的进度
                updateShortVideoProgress(progress);
            }

        });
        shortTimer.start();
        // Zoom is disabled while recording, which also hides the colour dots and makes onScroll
        // return false.
        mIsAllowZoom = false;
        mIsShortVideo = true;
        postInvalidate();
    }

    /**
     * 停止拍短视频
     */
    public void stopShortVideo() {
        // Cancels and resets the timer, clears the arc and re-enables zoom.
        shortTimer.cancel();
        shortTimer.reset();
        mShortVideoProgress = 0;
        mIsShortVideo = false;
        mIsAllowZoom = true;
        postInvalidate();
    }

    /**
     * 开始定时闪拍 秒间隔 分钟时长
     */
    public void startTimeLapse(int interval, int duration) {
        // interval is in seconds and duration is in minutes; one timer round lasts one interval.
        mInterval = interval;
        mDuration = duration;
        mIsAllowZoom = false;
        mTimerEnded = false;
        mIsTimeLapseRunning = true;
        // Example: an interval of 5 gives a 5000 ms round; onTimerTaskEnd calls this method again
        // for each next round.
        mTimer.setDuration(mInterval * 1000);
        mTimer.setTimerListener(this);
        mTimer.start();
    }

    /**
     * 停止定时闪拍 重置计数和计时器
     */
    public void stopTimeLapse() {
        // mTimerEnded is set first so that a timer end callback arriving later does not start a
        // new round.
        mTimerEnded = true;
        setActivated(false);
        mTimer.cancel();
        mTimer.reset();
        mTimerProgress = -1;
        mDotIndex = 0;
        mProgress = 0;
        mTimerEndCount = 0;
        mIsAllowZoom = true;
        mIsTimeLapseRunning = false;
    }

    /**
     * 启动进度动画
     */
    public void startProgressAnimation(long duration) {
        // The view is marked selected while the animator drives setProgress toward 100, and
        // setProgress clears the selection when it reaches 100.
        setSelected(true);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.start();
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mThumb != null) {
            mThumb.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable thumb = mThumb;
        if (thumb != null && thumb.isStateful()) {
            // The thumb is redrawn only when its state actually changes.
            if (thumb.setState(getDrawableState())) {
                invalidateDrawable(thumb);
            }
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mThumb != null) {
            mThumb.jumpToCurrentState();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations raised by the thumb's own callback reach this view.
        return who == mThumb || super.verifyDrawable(who);
    }

    public void drawColorPoints(Canvas canvas, int x, int y) {
        mTextPaint.setStrokeWidth(originStrokeWidth);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        float startStartX;
        float startEndX;
        int color;
        // One point of each colour is drawn on both sides of the thumb. Example: thumb width 200
        // and spacing 10 place points at x±110, x±120 and x±130.
        for (int i = 0; i < mPointColors.length; i++) {
            startStartX = x - mThumb.getIntrinsicWidth() / 2 - mBottomCircleSpace * (i + 1);
            startEndX = mThumb.getIntrinsicWidth() / 2 + x + mBottomCircleSpace * (i + 1);

            color = ContextCompat.getColor(mContext, mPointColors[i]);
            mTextPaint.setColor(color);

            canvas.drawPoint((int) startStartX, y, mTextPaint);
            canvas.drawPoint((int) startEndX, y, mTextPaint);
        }
    }

    public void drawZoomScale(Canvas canvas, int x, int y) {
        if (mThumb != null) {
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            int color = ContextCompat.getColor(mContext, R.color.point_color0);
            mTextPaint.setColor(color);
            // The "+" bounds size the signs at both edges, and their half width centres each sign
            // on the view edge.
            mTextPaint.getTextBounds("+", 0, 1, mTextBounds);

            int startStartX = mTextBounds.width() / 2;
            final int startEndX = mViewRect.width() - mTextBounds.width() / 2;
            final int pointY = (int) (mTextBounds.height() / 2 + y);

            canvas.drawText("-", 0, 1, startStartX, pointY, mTextPaint);
            canvas.drawText("+", 0, 1, startEndX, pointY, mTextPaint);

            float startX;
            float endX;
            // Dots are drawn every 20 px outward from the centre in pairs until either side would
            // come within half a thumb of the signs. The first pass (j = 0) draws the centre dot
            // twice.
            for (int j = 0; j < (startEndX - startStartX) / 20; j++) {
                startX = x - 20 * j;
                endX = x + 20 * j;
                if (startX < startStartX + mThumbWidth / 2 || endX > startEndX - mThumbWidth / 2) {
                    break;
                }
                canvas.drawCircle(startX, y, zoomStrokeWidth, mTextPaint);
                canvas.drawCircle(endX, y, zoomStrokeWidth, mTextPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag ends the zoom loop, and the pending handler messages are dropped
        // before the thread is stopped directly.
        mIsScrolling = false;
        if (mMessageHandler != null) {
            mMessageHandler.removeCallbacksAndMessages(null);
        }
        stopZoomThread();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerScreenY = mViewRect.centerY();
        int centerScreenX = mViewRect.centerX();
        // The zoom scale replaces the colour points only while a drag is active; neither is drawn
        // when zoom is disabled.
        if (mIsScrolling) {
            drawZoomScale(canvas, centerScreenX, centerScreenY);
        } else if (mIsAllowZoom) {
            drawColorPoints(canvas, centerScreenX, centerScreenY);
        }
        if (mThumb != null) {
            mThumb.draw(canvas);
            //定时闪拍
            if (mMode == CameraMode.TIME_LAPSE) {
                // All 30 dots are drawn, and then those up to mDotIndex are highlighted, only
                // after the first timer tick and while the progress is below mDotCount.
                if (mIsTimeLapseRunning) {
                    //画点 点常亮
                    drawDots(canvas);
                    //画运行的高亮部分的点
                    if (mTimerProgress > -1 && mTimerProgress < mDotCount) {
                        drawTimeLapseDots(canvas);
                    }
                }
            } else if (mMode == CameraMode.SHORT_VIDEO) {
                //当拍短视频
                drawShortVideoProgress(canvas);
            } else {
                //当进度为0 100或者非法值时重置
                if (mProgress > 0 && mProgress < 100) {
                    //画圈圈
                    drawProgressArc(canvas);
                } else {
                    // A progress of 0, 100 or out of range is set to 0 and another frame is
                    // requested.
                    mProgress = 0;
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 画运行的高亮部分的点
     */
    private void drawTimeLapseDots(Canvas canvas) {
        // Every frame that reaches this method highlights one more dot than the previous frame.
        for (int i=0;i<=mDotIndex; i++) {
            // Marker dots are drawn wider. With an interval of 5 seconds, 30/5 = 6, so dots 0, 6,
            // 12, 18 and 24 are thicker. mInterval must be from 1 to 30 here.
            if (i % (30/mInterval) == 0) {
                mTimeLapsePaint.setStrokeWidth(mTimeLapseMarkWidth);
            } else {
                mTimeLapsePaint.setStrokeWidth(mTimeLapseStrokeWidth);
            }
            canvas.drawCircle(mDotXs[i], mDotYs[i], 1f, mTimeLapsePaint);
        }
        // Wrapping to 0 after dot 29 restarts the ring for the next interval round.
        mDotIndex++;
        if (mDotIndex >= mDotCount) {
            mDotIndex = 0;
            mProgress = 0;
        }
    }

    /**
     * 画点 点常亮
     */
    private void drawDots(Canvas canvas) {
        for (int i = 0; i < mDotCount; i++) {
            canvas.drawCircle(mDotXs[i], mDotYs[i], 1f, mDotPaint);
        }
    }

    private void drawShortVideoProgress(Canvas canvas) {
        //大圆圈弧
        if (!mIsShortVideo) {
            return;
        }
        // Full background ring, then the progress arc from 12 o'clock clockwise; for example, a
        // progress of 25 sweeps 90 degrees.
        canvas.drawArc(mShortVideoRect, 0, 360, false, mShortVideoBackPaint);
        //进度圆圈弧
        int angle = 360 * mShortVideoProgress / 100;
        canvas.drawArc(mShortVideoRect, -90, angle, false, mShortVideoProgressPaint);
    }

    /**
     * 画拍照进度圆弧
     */
    private void drawProgressArc(Canvas canvas) {
        // The sweep is computed in integer maths before widening; for example, a progress of 50
        // sweeps 180 degrees and 33 sweeps 118.
        float weep = 360 * mProgress / 100;
        canvas.drawArc(mRingRect, -90, weep, false, mProgressPaint);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e(tag, "onLayout");
        super.onLayout(changed, left, top, right, bottom);
        //The view's bounds 视图的边界
        mViewRect.set(0, 0, right - left, bottom - top);
        // The thumb is recentred in the new bounds and the zoom value is reset to 0 on every
        // layout.
        updateThumbBounds();
        setZoomPercent(0);
        mTextPaint.getTextBounds("+", 0, 1, mTextBounds);
        // Needs a thumb from the attribute or from setThumb; the slider limits keep the thumb's
        // centre half a thumb away from the text width at both edges.
        mThumbWidth = mThumb.getIntrinsicWidth();
        mMinX = mTextBounds.width() + mThumbWidth / 2;
        mMaxX = mViewRect.width() - mTextBounds.width() - mThumbWidth / 2;
        // Example: width 1080, text width 20 and thumb 200 give mMinX 120, mMaxX 960, a range of
        // 840 and half ranges of 420 from integer division.
        mZoomRange = mMaxX - mMinX;
        mCenterX = mViewRect.centerX();
        mRightRange = (mZoomRange / 2);
        mLeftRange = (mZoomRange / 2);

        // With a range of 840, the fast rate is 0.42 and the slow rate is 0.021 zoom units per ms.
        mFastZoomRate = (mZoomRange / (fastScrollDivisor * 1000));
        mSlowZoomRate = (mZoomRange / (slowScrollDivisor * 1000));
        int viewX = mViewRect.centerX();
        int viewY = mViewRect.centerY();
        int halfW = mThumbWidth / 2;
        // A square the size of the thumb, centred in the view, which the photo arc, the time-lapse
        // dots and the short-video ring all derive from.
        mRingRect.set(viewX - halfW, viewY - halfW, viewX + halfW, viewY + halfW);
        //计算圆环的坐标和每个点的圆心坐标
        initRingDots();
        initShortVideo(mContext);
    }

    /**
     * 短视频需要的参数
     */
    private void initShortVideo(Context context) {
        Resources resources = context.getResources();
        mShortVideoInnerWidth = resources.getDimension(R.dimen.ui_camera_shutter_short_video_inner_width);
        // The short-video ring is the photo ring grown by the inner width on every side.
        mShortVideoRect.set(mRingRect.left - mShortVideoInnerWidth, mRingRect.top - mShortVideoInnerWidth, mRingRect.right + mShortVideoInnerWidth, mRingRect.bottom + mShortVideoInnerWidth);
        mShortVideoBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mShortVideoBackPaint.setStyle(Paint.Style.STROKE);
        float progressWidth = resources.getDimension(R.dimen.ui_camera_shutter_short_video_progress_width);
        int strokeColor = ResourcesCompat.getColor(resources, R.color.uiCameraShortVideoBackDropProgressColor, context.getTheme());
        mShortVideoBackPaint.setStrokeWidth(progressWidth);
        mShortVideoBackPaint.setColor(strokeColor);

        mShortVideoProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mShortVideoProgressPaint.setStyle(Paint.Style.STROKE);
        float progressWidth2 = resources.getDimension(R.dimen.ui_camera_shutter_short_video_progress_width);
        int strokeColor2 = ResourcesCompat.getColor(resources, R.color.uiCameraShortVideoAnimatorProgressColor, context.getTheme());
        mShortVideoProgressPaint.setStrokeWidth(progressWidth2);
        mShortVideoProgressPaint.setColor(strokeColor2);
        //短视频的计时进度
        if (shortTimer == null) {
            // Created only on the first layout and kept across later layouts, so an active
            // recording timer is not replaced.
            shortTimer = new ProgressTimer(100);
        }
    }

    /**
     * 计算圆环的坐标和每个点的圆心坐标
     */
    private void initRingDots() {
        // The x coordinate of the ring centre is stored in CenterY and the y coordinate in
        // CenterX.
        float halfW = mThumb.getIntrinsicWidth() / 2;
        float CenterY = mRingRect.left + halfW;
        float CenterX = mRingRect.top + halfW;
        mDotXs = new float[mDotCount];
        mDotYs = new float[mDotCount];
        for (int i = 0; i < mDotCount; i++) {
            //从顶部开始 每12°一个点
            double angle = (i * 12 + 270) * Math.PI / 180;
            // Angles start at 270 degrees, which is straight up in screen coordinates, and grow
            // clockwise. i = 0 lies halfW above the centre, and i = 15 (450 degrees) lies halfW
            // below it.
            float pointX = (float) (CenterY + Math.cos(angle) * halfW);
            float pointy = (float) (CenterX + Math.sin(angle) * halfW);
            mDotXs[i] = pointX;
            mDotYs[i] = pointy;
        }
    }

    private void initPaints(Context context) {
        // The context is kept for colour lookups in the drawing methods.
        mContext = context;
        Resources resources = getResources();
        float textSize = resources.getDimension(R.dimen.ui_camea_bottom_textSize);
        mBottomCircleSpace = resources.getDimension(R.dimen.bottom_circle_space);
        mTextPaint.setTextSize(textSize);
        //抗锯齿
        //表示使用Paint对图形进行描边
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        float progressWidth = resources.getDimension(R.dimen.ui_camera_shutterProgressWidth);
        int strokeColor = ResourcesCompat.getColor(resources, R.color.uiCameraShotProgressColor, context.getTheme());
        mProgressPaint.setStrokeWidth(progressWidth);
        mProgressPaint.setColor(strokeColor);

        //定时闪拍
        mTimeLapseStrokeWidth = resources.getDimension(R.dimen.ui_camera_time_lapse_progressWidth);
        mTimeLapseMarkWidth = resources.getDimension(R.dimen.ui_camera_time_lapse_progressWidth_1);
        int strokeColor1 = ResourcesCompat.getColor(resources, R.color.uiCameraTimeLapseProgressColor, context.getTheme());
        mTimeLapsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeLapsePaint.setStrokeCap(Paint.Cap.ROUND);
        mTimeLapsePaint.setStyle(Paint.Style.STROKE);
        mTimeLapsePaint.setStrokeWidth(mTimeLapseStrokeWidth);
        mTimeLapsePaint.setColor(strokeColor1);

        //定时闪拍 点
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStrokeCap(Paint.Cap.ROUND);
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(2);
        mDotPaint.setColor(strokeColor);

        //分析手势
        mGestureDetector = new GestureDetector(context, gestureListener);
        //利用动画值[0,100]直接控制进度圈的动画值
        mProgressAnimator = ObjectAnimator.ofInt(this, "Progress", 100);
        //允许自动取消
        mProgressAnimator.setAutoCancel(true);

        originStrokeWidth = getContext().getResources().getDimension(R.dimen.bottom_view_origin_stroke_width);
        zoomStrokeWidth = getContext().getResources().getDimension(R.dimen.bottom_view_zoom_stroke_width);

        // The time-lapse timer reports its progress through setTimerProgress and its round ends
        // through onTimerTaskEnd on this view.
        mTimer = new ProgressTimer(30);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the thumb centred when the size changes without a new layout pass.
        updateThumbBounds();
    }

    /**
     * 下游设置显示圆图标
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate;
        // The old thumb is detached only when it is being replaced by a different drawable.
        if (mThumb != null && thumb != mThumb) {
            mThumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        if (thumb != null) {
            thumb.setCallback(this);
            if (Build.VERSION.SDK_INT >= 23 && canResolveLayoutDirection()) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            // A layout is requested only when a replacement thumb has a different intrinsic size,
            // because the slider limits depend on that size.
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        mThumb = thumb;
        updateThumbState();
        if (needUpdate) {
            // A replacement thumb is recentred and given the current pressed and enabled state at
            // once.
            updateThumbBounds();
            if (thumb != null && thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }
        }
        invalidate();//drawable每改变一次就需要重新绘制
    }

    private void updateShortVideoProgress(int progress) {
        Log.e("ZoomShotView", "mShortVideoTimerTask" + "  progress=" + progress);
        // postInvalidate lets the timer call this method from any thread.
        mShortVideoProgress = progress;
        postInvalidate();
    }

    public void setProgress(int progress) {
        // Called through the property animator by name. Reaching 100 clears the selected state set
        // in startProgressAnimation, and onDraw then resets the value to 0.
        mProgress = progress;
        if (mProgress == 100) {
            setSelected(false);
        }
        postInvalidate();
    }

    public void setIsAllowZoom(boolean zoom) {
        mIsAllowZoom = zoom;
    }

    public void setCameraMode(CameraMode mode) {
        mMode = mode;
    }

    public void setListener(ZoomListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks run on the thread that handles touches; onZoomChange receives 0 to 100.
     */
    public interface ZoomListener {
        void onZoomChange(float precent);

        void onTouchUp();

        void onSingleTap();

        void onLongPress();

        void onZoomStart();

        void onZoomEnd();

        void onTimeLapseEnd();
    }

    @Override
    public void onTimerTaskStart() {
        Log.e("TimerTask", "onTimerTaskStart");
    }

    @Override
    public void onTimerTaskEnd() {
        Log.e("TimerTask", "onTimerTaskEnd");
        // Rounds are ignored after stopTimeLapse. A duration of 0 repeats rounds until stopped;
        // otherwise it counts them.
        if (!mTimerEnded) {
            if (mDuration == 0) {
                if (!mTimerEnded) {
                    startTimeLapse(mInterval, mDuration);
                }
            } else {
                mTimerEndCount++;
                Log.e("TimerTask", "onTimerTaskEnd" + "   mTimeLapseTimerTaskEndCount=" + mTimerEndCount);
                // Total rounds equal minutes times 60 divided by the interval; for example, 2
                // minutes at 5 seconds gives 24 rounds, after which the lapse stops and the
                // listener is told.
                if (mDuration * 60 / mInterval == mTimerEndCount) {
                    stopTimeLapse();
                    mListener.onTimeLapseEnd();
                } else {
                    startTimeLapse(mInterval, mDuration);
                }
            }
        }
    }

    @Override
    public void setTimerProgress(int durationProgress) {
        mTimerProgress = durationProgress;
        // With 30 dots, this is progress × 12, so it is always a multiple of 12. A redraw is
        // therefore requested on each tick while mDotIndex is below 30.
        int currentDegrees = durationProgress * 360 / mDotCount;
        Log.e("TimerTask", "setTimerProgress" + "  progress=" + durationProgress + "  currentDegrees=" + currentDegrees);
        //每12°显示一个点
        if (currentDegrees % 12 == 0 && mDotIndex < mDotCount) {
            postInvalidate();
        }
    }

}
