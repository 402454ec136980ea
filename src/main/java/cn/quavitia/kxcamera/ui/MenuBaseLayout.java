/*
 * Base for the camera menus. Each constructor stores the context, and the three-argument one also
 * the CameraControls callback, then calls inflateLayout. That loads the subclass's layout from
 * getLayoutResID, hands it to initViews and adds it as a child of this horizontal LinearLayout.
 * Because this runs inside the constructor, subclass overrides run before the subclass's own
 * constructor body and field initializers.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quavitia.kxcamera.PreferenceGroup;

public abstract class MenuBaseLayout extends LinearLayout implements View.OnClickListener {
    public CameraControls menuCallback;
    private LinearLayout contentLayout;
    public Context context;

    public MenuBaseLayout(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public MenuBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public MenuBaseLayout(Context context, CameraControls menuCallback) {
        super(context, null);
        this.context = context;
        // The callback is stored before inflating so initViews can already use it.
        this.menuCallback = menuCallback;
        inflateLayout();
    }

    protected abstract void initViews(LinearLayout view);
    protected abstract int getLayoutResID();

    private void inflateLayout() {
        contentLayout = (LinearLayout) View.inflate(getContext(), getLayoutResID(), null);
        initViews(contentLayout);
        // LayoutParams resolves to LinearLayout.LayoutParams here, so the inflated content fills
        // the menu both ways.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        setOrientation(HORIZONTAL);
        addView(contentLayout);


    }

    public void setChildListener(LinearLayout layout) {
        // Only direct children are wired; deeper views are untouched.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setOnClickListener(this);
        }
    }

    public void setPreferenceGroup(PreferenceGroup group){}
}
