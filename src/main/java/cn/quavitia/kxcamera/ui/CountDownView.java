/*
 * A self-timer driven by one Runnable on a main-looper Handler. startCountDown shows the first
 * number; each tick shows the next lower one and reposts itself a second later. At zero the view
 * hides and calls the listener. prepare has to run before a countdown can start. remainingSeconds
 * is the shared state: above zero means counting.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import filter.camera.snap.photo.video.panorama.R;

import java.util.Locale;

/**
 * The self-timer: shows the seconds left, one a second, with a beep each when asked, and tells
 * its listener when it reaches zero.
 */
public class CountDownView extends FrameLayout {
    private static final long SECOND = 1000;

    /** Told when a countdown has run out. */
    public interface Listener {
        /**
         * The returned value is not used by this view.
         */
        boolean takePicture();
    }

    private TextView remainingSecondsView;
    private Listener listener;
    private Handler handler;
    private ToneGenerator beep;
    private int remainingSeconds;
    private boolean playSound;

    /**
     * Each run lowers the count by one through showRemaining, which posts this again, forming the
     * chain.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showRemaining(remainingSeconds - 1);
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        remainingSecondsView = findViewById(R.id.remaining_seconds);
    }

    /**
     * Creates the handler and tone generator once; later calls keep the existing ones.
     */
    public void prepare(Context context) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (beep == null) {
            beep = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
    }

    public void setCountDownFinishedListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isCountingDown() {
        return remainingSeconds > 0;
    }

    /**
     * Example: startCountDown(3, true) shows 3, 2, 1 a second apart, each with a beep, and a
     * second after 1 hides and calls takePicture. Zero or negative seconds, or no prior prepare,
     * do nothing.
     */
    public void startCountDown(int seconds, boolean sound) {
        if (seconds <= 0 || handler == null) return;
        playSound = sound;
        setVisibility(VISIBLE);
        showRemaining(seconds);
    }

    private void showRemaining(int seconds) {
        remainingSeconds = seconds;
        // Zero ends the chain: nothing is posted, and remainingSeconds is 0, so isCountingDown
        // turns false.
        if (seconds == 0) {
            setVisibility(INVISIBLE);
            if (listener != null) {
                listener.takePicture();
            }
            return;
        }
        remainingSecondsView.setText(String.format(Locale.getDefault(), "%d", seconds));
        if (playSound && beep != null) {
            beep.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
        handler.postDelayed(tick, SECOND);
    }

    /**
     * Only acts while counting; removing the pending tick stops the chain without calling the
     * listener.
     */
    public void cancelCountDown() {
        if (remainingSeconds > 0) {
            remainingSeconds = 0;
            handler.removeCallbacks(tick);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * After this, beeps are skipped until prepare creates a new tone generator.
     */
    public void release() {
        cancelCountDown();
        if (beep != null) {
            beep.release();
            beep = null;
        }
    }
}
