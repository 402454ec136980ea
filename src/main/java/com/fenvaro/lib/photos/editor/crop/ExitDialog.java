/*
 * Wraps an AlertDialog built once in the constructor. The leave button forwards to the listener
 * given to setListener; the keep button has no handler, so the dialog just closes and editing goes
 * on.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvaro.lib.photos.editor.R;

/**
 * Asks whether to leave the editor and lose the edits, or to keep editing.
 */
public class ExitDialog {
    private final AlertDialog dialog;
    /**
     * May stay null, in which case leave only closes the dialog. It is read at click time, so it
     * can be set after show.
     */
    private Listener listener;

    public interface Listener {
        void onConfirm();
    }

    public ExitDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.editor_exit_message)
                .setNegativeButton(R.string.editor_exit_keep, null)
                .setPositiveButton(R.string.editor_exit_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
