package com.fenvaro.lib.photos.editor.crop;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.fenvaro.lib.photos.editor.util.ImageUtils;

/**
 * A dialog at the bottom of the screen that keeps its content above the navigation bar when the
 * bar overlaps the window.
 */
public class InsetsDialog extends AppCompatDialog {

    public InsetsDialog(Context context) {
        super(context);
    }

    public void updateBottomInset(boolean overNavigationBar) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                    overNavigationBar ? ImageUtils.getNavigationBarHeight(getContext()) : 0);
        }
    }
}
