package cn.quavitia.kxcamera;

/**
 * Where pictures are stored (pref_camera_storage_key).
 */
public class StorageSettings {
    /** The phone's shared storage, in its DCIM/Camera folder. */
    public static final String DEFAULT = "phone";
}
