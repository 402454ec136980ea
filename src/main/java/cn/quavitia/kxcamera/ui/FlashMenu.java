/*
 * Flash mode menu whose direct child views send their taps to onClick, which maps the tapped view
 * to a flash mode number for CameraControls.setFlash.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import filter.camera.snap.photo.video.panorama.R;

public class FlashMenu extends MenuBaseLayout {

    public FlashMenu(Context context, CameraControls menuCallback) {
        super(context, menuCallback);
    }

    @Override
    protected void initViews(LinearLayout layout) {
        // Only direct children of the layout are wired here, so the three flash views get this
        // listener only when they sit directly in it.
        setChildListener(layout);
    }

    @Override
    public void onClick(View view) {
        // Without a callback every tap is ignored.
        if (menuCallback == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.flash_auto:
                // Set flash mode to auto
                menuCallback.setFlash(0);
                break;
            case R.id.flash_open:
                // Open the flash
                menuCallback.setFlash(1);
                break;
            case R.id.flash_close:
                // Close the flash
                menuCallback.setFlash(2);
                break;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.menu_flash;
    }
}
