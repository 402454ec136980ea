/*
 * Bottom drawer menu that inflates its own button layout and routes taps on its panorama,
 * reference-line and settings buttons to a DrawerListener rather than to the CameraControls
 * callback the other menus use. Until setListener has been called, onClick drops every tap.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import filter.camera.snap.photo.video.panorama.R;

/**
 * 底部抽屉菜单
 */
public class BottomDrawer extends MenuBaseLayout {
    private LinearLayout container;
    private View promotionLayout;
    public DrawerListener listener;

    public BottomDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(LinearLayout view) {
        // initViews runs inside the MenuBaseLayout constructor, before this class's field
        // initializers would run, so container must keep no initializer or the value stored here
        // would be overwritten.
        container = view;
        view.findViewById(R.id.cc_drawer_panorama).setOnClickListener(this);
        view.findViewById(R.id.cc_drawer_referline).setOnClickListener(this);
        view.findViewById(R.id.cc_drawer_setting).setOnClickListener(this);
        promotionLayout = view.findViewById(R.id.promotion_play_icon_layout);
        ImageView icon = view.findViewById(R.id.promotion_play_icon_layout_icon);
        TextView txtin = view.findViewById(R.id.promotion_play_icon_layout_app_info);
    }

    public LinearLayout getContainer() {
        return container;
    }


    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Only the three drawer buttons registered in initViews reach this switch; any other id
        // falls through and is ignored.
        switch (v.getId()) {
            case R.id.cc_drawer_panorama:
                listener.onPanoramaClick();
                break;
            case R.id.cc_drawer_referline:
                listener.onReferLineClick();
                break;
            case R.id.cc_drawer_setting:
                listener.onSettingClick();
                break;
        }
    }

    /**
     * 设置点击事件的监听(应该进行设置  否者没有效果)
     *
     * @param listener
     */
    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    public interface DrawerListener {
        void onSettingClick();

        void onReferLineClick();

        void onPanoramaClick();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.ccgallery_photo_ctrl_botton;
    }
}
