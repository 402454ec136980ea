/*
 * Reports the device's Android API level as boolean checks: KitKat or later, which also matches
 * the KeyLimePie codename, plus three identical Jelly Bean flags fixed when the class loads.
 */
package cn.quavitia.kxcamera.util;

import android.os.Build;

public class SdkVersion {
    public static boolean isKitKatOrLater(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) || "KeyLimePie".equals(Build.VERSION.CODENAME);
    }

    public static final boolean isJellyBeanOrLater =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean hasJellyBeanApi =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean supportsJellyBean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    static {
        isKitKatOrLater();
        isKitKatOrLater();
    }
}
