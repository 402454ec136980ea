/*
 * Top bar of the camera screen that inflates its button layout and forwards touches on the flash,
 * switch-camera and edit buttons to an ActionBarListener. setPreferences must run before the
 * buttons are used, because only it looks them up and attaches the touch handler. Until then
 * setFlash throws and the HDR methods do nothing. The HDR button reaches callers through
 * setonHDRClick, and setHDREnable shows its state through the selected flag.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import cn.quavitia.kxcamera.CameraSettings;

import filter.camera.snap.photo.video.panorama.R;

public class TopControllBar extends FrameLayout implements View.OnTouchListener {
    private View contentView;
    private ImageView flashButton, switchButton;
    private ImageView hdrButton;
    public ImageView editButton;
    private ActionBarListener listener;

    public TopControllBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and added so that it fills this frame.
        contentView = LayoutInflater.from(context).inflate(R.layout.ccgallery_top_ctrl_bar, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contentView, lp);
    }

    /**
     * The flash, switch and edit buttons get this touch handler; the HDR button is only looked up
     * here.
     */
    private void initButtons() {
        flashButton = contentView.findViewById(R.id.cc_flash);
        switchButton = contentView.findViewById(R.id.cc_switch);
        hdrButton = contentView.findViewById(R.id.cc_HDR);
        editButton = contentView.findViewById(R.id.cc_edit);
        flashButton.setOnTouchListener(this);
        switchButton.setOnTouchListener(this);
        editButton.setOnTouchListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent not to intercept any touch that reaches this bar, so gestures starting
        // on it stay with its buttons.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is acted on; a selected button consumes the touch without notifying
            // the listener.
            if (v.isSelected()) {
                return true;
            }
            switch (v.getId()) {
                case R.id.cc_flash:
                    if (listener != null) {
                        listener.onFlashTouched(flashButton);
                    }
                    break;
                case R.id.cc_switch:
                    if (listener != null) {
                        listener.onSwitchTouched();
                    }
                    break;

                case R.id.cc_HDR:
                    if (listener != null) {
                        listener.onHdrTouched();
                    }
                    break;

                case R.id.cc_edit:
                    if (listener != null) {
                        listener.onEditTouched(editButton);
                    }
                    break;
                default:
                    break;
            }
        }
        // For an unselected button the touch is left unconsumed, so the view's own click handling
        // still receives it.
        return false;
    }

    /**
     * This needs setPreferences first, since flashButton is null until then. Any mode other than
     * "off" or "on" shows the auto icon; a null mode throws.
     */
    public void setFlash(String flashMode) {
        if (flashMode.equals("off")) {
            flashButton.setImageResource(R.drawable.kx_btn_no_flash);
        } else if (flashMode.equals("on")) {
            flashButton.setImageResource(R.drawable.kx_btn_flash);
        } else {
            flashButton.setImageResource(R.drawable.kx_btn_flash_auto);
        }

    }

    /**
     * Does nothing before setPreferences has found the HDR button.
     */
    public void setHDREnable(boolean enable) {
        if (hdrButton != null) {
            hdrButton.setSelected(enable);
        }
    }

    public void setOnActionBarChangedListener(ActionBarListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up and wires the buttons; call it before setFlash or setonHDRClick.
     */
    public void setPreferences(CameraSettings prefs) {
        initButtons();
    }

    /**
     * Receives touches from the bar's buttons. The flash and edit callbacks also get the touched
     * button view.
     */
    public interface ActionBarListener {
        void onFlashTouched(ImageView flashButton);

        void onSwitchTouched();

        void onHdrTouched();

        void onEditTouched(ImageView editButton);
    }

    /**
     * Calling this before setPreferences does nothing, because hdrButton is still null.
     */
    public void setonHDRClick(final HdrClickListener hdrClickListener) {
        if (hdrButton != null) {
            hdrButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener passed in is called without a null check, so it must not be
                    // null.
                    hdrClickListener.onHdrClick();
                }
            });
        }

    }

    public interface HdrClickListener {
        void onHdrClick();
    }
}
