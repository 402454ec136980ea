package cn.quavitia.kxcamera;

import android.os.Environment;

/**
 * The storage setting's values: the default storage, and the paths the settings screens show.
 */
public class PrefKeys {
    /** The storage taken while none is chosen: the phone's shared storage. */
    public static final String STORAGE = StorageSettings.DEFAULT;
    /** The folder of the default storage. */
    public static final String DEFAULT_STORAGE_PATH =
            getExternalStoragePath() + "/" + Environment.DIRECTORY_DCIM + "/Camera";

    /** The root of the shared external storage, which the screens show as /sdcard. */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
