/*
 * Menu of four timer buttons that pass a delay of 0, 3, 6 or 9 to the CameraControls callback when
 * tapped. onClick does nothing until setClickListener has stored the callback.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import filter.camera.snap.photo.video.panorama.R;

public class TimeMenu extends MenuBaseLayout {
    private ImageView time0Button,time3Button,time6Button,time9Button;
    public TimeMenu(Context context) {
        super(context);
    }
    public TimeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.menu_time;
    }

    @Override
    public void onClick(View v) {
        // Disabled buttons and taps before a callback is set are ignored. Each button id maps to
        // its delay value, and any other id does nothing.
        if (menuCallback != null && v.isEnabled()) {
            switch (v.getId()) {
                case R.id.time_0:
                    menuCallback.setTime(0);
                    break;
                case R.id.time_3:
                    menuCallback.setTime(3);
                    break;
                case R.id.time_6:
                    menuCallback.setTime(6);
                    break;
                case R.id.time_9:
                    menuCallback.setTime(9);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the callback and makes this view the click handler of each timer button; the buttons
     * must already be in the view hierarchy, or findViewById returns null and this throws.
     */
    public void setClickListener(CameraControls listener) {
        this.menuCallback = listener;
        time0Button = findViewById(R.id.time_0);
        time0Button.setOnClickListener(this);
        time3Button = findViewById(R.id.time_3);
        time3Button.setOnClickListener(this);
        time6Button =findViewById(R.id.time_6);
        time6Button.setOnClickListener(this);
        time9Button =findViewById(R.id.time_9);
        time9Button.setOnClickListener(this);
    }

    @Override
    protected void initViews(LinearLayout containView) {
        setChildListener(containView);
    }



}
