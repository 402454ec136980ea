/*
 * Dialog whose constructor applies the library's GradeDialog style resource; onPanelClick accepts
 * a clicked view without acting on it.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fenvaro.lib.photos.editor.R;

public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context) {
        super(context, R.style.hq_photoeditor_style_GradeDialog);
    }

    public void onPanelClick(View view) {

    }
}
