/*
 * Counts whole seconds down on a TextView, with its own Handler posting a delayed message each
 * second, and calls the finish listener at zero. A tick sound is loaded on a background thread
 * after inflation, played on the last three seconds when sound is on, and released on detach.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import d.g.a.b;

import filter.camera.snap.photo.video.panorama.R;

public class CountDownView extends FrameLayout {


    private CountDownHandler handler;
    private TextView countText;

    private MediaPlayer player;
    /**
     * Checked when the loaded player arrives, so a player created after detachment is released
     * instead of kept.
     */
    private boolean isDetached;
    private boolean isSoundEnabled;
    /**
     * Greater than 0 while counting; isRunning and cancel rely on this.
     */
    private int remainingSeconds = 0;

    private OnCountDownFinishedListener finishedListener;

    public CountDownView(@NonNull Context context) {
        super(context);
    }

    public CountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The handler and text view exist only after inflation from XML. start and cancel depend
        // on both.
        handler = new CountDownHandler();
        loadSound();
        countText = findViewById(R.id.remaining_seconds);
    }

    private void loadSound() {
        e.f.d.e.a.b.a(b.a(new b.c_2<MediaPlayer>() {
            @Override
            public Object a(final b.a<MediaPlayer> completer) {
                // MediaPlayer.create runs on a separate thread so loading the sound does not block
                // inflation.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer created = MediaPlayer.create(getContext(), R.raw.count);
                        completer.b(created);
                    }
                }).start();
                return null;
            }
        }), new e.f.d.e.a.a<MediaPlayer>() {
            @Override
            public void a(MediaPlayer result) {
                if (isDetached) {
                    if (result != null) {
                        result.release();
                    }
                    return;
                }
                player = result;
            }

            @Override
            public void b(Throwable t) {
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }

    public void setCountDownFinishedListener(OnCountDownFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * Does nothing when no count is running; removing message 1 stops the pending tick so
     * showCount is not called again.
     */
    public void cancel() {
        if (remainingSeconds > 0) {
            remainingSeconds = 0;
            handler.removeMessages(1);
            CountDownView.this.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isRunning() {
        return remainingSeconds > 0;
    }

    /**
     * Removing any pending tick first means a second start restarts the count instead of running
     * two tick chains.
     */
    public void start(int period, boolean withSound) {
        if (period <= 0) {
            return;
        }
        CountDownView.this.setVisibility(View.VISIBLE);
        isSoundEnabled = withSound;
        handler.removeMessages(1);
        showCount(period);
    }

    /**
     * For start(5, true), the view shows 5 down to 1 one second apart, plays sound on 3, 2 and 1,
     * and finishes about 5 s after the start.
     */
    private void showCount(int i) {
        remainingSeconds = i;
        // The finish listener must be set before a count reaches zero, because it is called
        // without a null check.
        if (i == 0) {
            CountDownView.this.setVisibility(View.INVISIBLE);
            finishedListener.onCountDownFinished();
        } else {
            final String next = String.format(CountDownView.this.getResources().getConfiguration().locale, "%d", i);
            countText.setText(next);
            if (isSoundEnabled && i <= 3 && player != null) {
                player.start();
            }
            // CountDownHandler answers this message by calling showCount with remainingSeconds -
            // 1.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Created in onFinishInflate with no Looper argument, so it runs on the thread that inflated
     * the view.
     */
    private class CountDownHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showCount(remainingSeconds - 1);
            }
        }
    }

    public interface OnCountDownFinishedListener {
        void onCountDownFinished();
    }
}
