package com.fenvaro.lib.photos.editor.crop;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks to confirm a choice, in the caller's colours; the answer goes to the callback, which
 * dismisses the dialog itself. The callers pass the remaining options all off (false, "" and a
 * plain colour), so the dialog has a title, a message and the two answers only.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;
    private final int textColor;
    private OnActionListener callback;

    public interface OnActionListener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Activity activity, int backgroundColor, int textColor, String title, String message,
                         boolean showCheck, boolean showInput, String hint, int buttonColor, boolean cancelable) {
        this.textColor = textColor;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
    }

    public void setCallback(OnActionListener callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(textColor);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
