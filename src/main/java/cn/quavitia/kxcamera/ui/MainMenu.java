/*
 * Main camera control bar: it finds its buttons in the inflated layout, sends their taps to
 * CameraControls and offers setters that swap icons, enable or hide buttons and rotate them with
 * the device. For the flash and timer buttons, onClick also works out the tapped button's centre
 * on screen and a radius to the far top corner. It passes both to revealMenu with a menu number, 1
 * for flash and 2 for timer.
 */
package cn.quavitia.kxcamera.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavitia.kxcamera.CameraActivity;
import cn.quavitia.kxcamera.PhotoModule;

import filter.camera.snap.photo.video.panorama.R;

public class MainMenu extends MenuBaseLayout {
    private LinearLayout container;
    private ImageView timeButton;
    /* flash mode button*/
    private ImageView flashButton;
    private TextView recordingTimeText;
    private ImageView drawerButton;
    private ImageView switchCameraButton;
    private ImageView thumbnailView;
    private ImageView settingButton;
    private ImageView paramsButton;

    public MainMenu(Context context, CameraControls menuCallback) {
        super(context, menuCallback);
    }

    /**
     * Horizontal distance from x to the farther side of the default display: on a 1080-pixel-wide
     * display, x = 200 gives max(200, 880) = 880.
     */
    private double distanceToFarEdge(int x) {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        return Math.max(x, width - x);
    }

    @Override
    protected void initViews(LinearLayout layout) {
        // Buttons are looked up inside the main_llt container rather than the root; these fields
        // are set during the base constructor, so they must keep no initializers.
        container = layout.findViewById(R.id.main_llt);
        timeButton = container.findViewById(R.id.menu_main_time);
        flashButton = container.findViewById(R.id.menu_main_flash);
        drawerButton = container.findViewById(R.id.menu_main_drawer_btm);
        /*Switch camera button*/
        switchCameraButton = container.findViewById(R.id.menu_main_switch_camera);
        // Explicit listeners wire these two buttons even if they are not direct ImageView children
        // of the container; the loop below setting the same listener again only replaces it.
        switchCameraButton.setOnClickListener(this);
        recordingTimeText = container.findViewById(R.id.timer);

        settingButton = container.findViewById(R.id.iv_menu_setting);
        settingButton.setOnClickListener(this);

        paramsButton = container.findViewById(R.id.menu_main_setting);

        // Every direct ImageView child of the container sends its taps to onClick.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof ImageView) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Animates each direct child of the container from the old to the new angle, with
     * switchCameraButton animated in place of the child at index 2.
     */
    protected void rotateButtons(int oldOrientation, int newOrientation) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == 2) {
                rotateView(switchCameraButton, oldOrientation, newOrientation);
            } else {
                rotateView(container.getChildAt(i), oldOrientation, newOrientation);
            }
        }
    }

    public void rotateView(View view, float old, float rotation) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", old, rotation);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Set change ICON for current flash mode.
     *
     * @param flash The icon resource for the current flash mode.
     */
    public void setFlashIcon(int flash) {
        flashButton.setImageResource(flash);
    }

    public void setTimerIcon(int timer_selector) {
        PhotoModule.TimerMode mode;
        // The argument is the timer length in seconds: only 0, 3, 6 and 9 change the icon, and any
        // other value leaves the current one.
        switch (timer_selector) {
            case 0:
                mode = PhotoModule.TimerMode.OFF;
                timeButton.setImageResource(R.drawable.time_on_selector);
                break;
            case 3:
                mode = PhotoModule.TimerMode.THIRD;
                timeButton.setImageResource(R.mipmap.button04_3s_on);
                break;
            case 6:
                mode = PhotoModule.TimerMode.SIXTH;
                timeButton.setImageResource(R.mipmap.button04_6s_on);
                break;
            case 9:
                mode = PhotoModule.TimerMode.NINTH;
                timeButton.setImageResource(R.mipmap.button04_9s_on);
                break;
        }
    }

    public ImageView getFlashImg() {
        // Returns the container's first child cast to ImageView; any other view type there would
        // throw ClassCastException.
        return (ImageView) container.getChildAt(0);
    }

    @Override
    public void onClick(View v) {
        if (menuCallback == null) {
            return;
        }
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        int x = pos[0] + v.getWidth() / 2;
        int y = pos[1] + v.getHeight() / 2;
        double corner = distanceToFarEdge(x);
        // The radius reaches from the view's centre to the display's top corner on the far side:
        // with x = 200, y = 150 and width 1080, corner is 880 and the radius is about 892.7.
        float radius = (float) Math.hypot(corner, y);
        switch (v.getId()) {
            case R.id.menu_main_switch_camera:
                menuCallback.switchCamera();
                break;
            case R.id.menu_main_flash:
                // Inside a CameraActivity the flash menu opens only when it reports flash support,
                // otherwise nothing happens; in any other context the tap sets flash mode 0
                // directly.
                if (this.context instanceof CameraActivity) {
                    if (((CameraActivity) this.context).isFlashSupported()) {
                        menuCallback.selectFlashMenu();
                        menuCallback.revealMenu(1, radius, x, y);
                    }
                } else {
                    menuCallback.setFlash(0);
                }
                break;
            case R.id.menu_main_time:
                menuCallback.selectTimeMenu();
                menuCallback.revealMenu(2, radius, x, y);
                break;
            case R.id.iv_menu_setting:
                menuCallback.showAd();
                break;
            case R.id.menu_main_drawer_btm:
                menuCallback.toggleBottomDrawer();
                break;
            case R.id.menu_main_setting:
                menuCallback.toggleParamsPanel();
                break;
        }
    }

    public void setBottomEnable(boolean enable) {
        drawerButton.setEnabled(enable);
        // Disabled drawer and timer buttons switch to translucent images, so the state is visible
        // as well as blocking taps.
        drawerButton.setImageResource(enable ? R.drawable.btm_drawer_selector : R.mipmap.button03_translucent);
        timeButton.setEnabled(enable);
        timeButton.setImageResource(enable ? R.drawable.time_on_selector : R.mipmap.button04_translucent);
    }

    public void setFlashEnable(boolean enable) {
        flashButton.setEnabled(!enable);
    }

    public void setParamsPanelOpen(boolean open) {
        paramsButton.setImageResource(open ? R.mipmap.icon_parameter_select : R.drawable.kx_btn_settings);
    }

    public void setRecordingTime(String text) {
        // findViewById leaves this null when the layout has no timer view, and the text is then
        // dropped.
        if (recordingTimeText != null) {
            recordingTimeText.setText(text);
        }
    }

    public void setThumbnail(Bitmap bitmap) {
        if (thumbnailView != null) {
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    public void setVideo(boolean visible) {
        drawerButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setVideoRecord(boolean record) {
        // Recording hides the switch-camera button and shows the elapsed-time text; stopping
        // reverses both.
        switchCameraButton.setVisibility(record ? View.GONE : View.VISIBLE);
        recordingTimeText.setVisibility(record ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.menu_main;
    }
}
