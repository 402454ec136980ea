package cn.quavitia.kxcamera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import cn.quavitia.kxcamera.PrefKeys;

import filter.camera.snap.photo.video.panorama.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage choice: the phone's shared storage, or the camera folder of a removable card. The
 * pick goes to the listener as the storage setting's value.
 */
public class StorageDialog {
    public interface OnStorageSelectedListener {
        void onStorageSelected(String title);
    }

    private final Context context;
    private final OnStorageSelectedListener listener;

    public StorageDialog(Context context, OnStorageSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final List<String> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        values.add(PrefKeys.STORAGE);
        names.add(context.getString(R.string.storage_phone));
        // Each removable volume's root is the part of its app folder before /Android.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String root = dir.getPath().substring(0, dir.getPath().indexOf("/Android"));
                values.add(root + "/" + Environment.DIRECTORY_DCIM + "/Camera");
                names.add(root);
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.storage_title)
                .setItems(names.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onStorageSelected(values.get(which));
                    }
                })
                .show();
    }
}
