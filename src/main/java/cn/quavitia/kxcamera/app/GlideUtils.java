/*
 * Returns the fragment's request manager cast to GlideRequestManager; any other manager type
 * throws ClassCastException.
 */
package cn.quavitia.kxcamera.app;

public final class GlideUtils {
    /**
     * @param fragment 上下文
     * @return GlideRequestManager
     */
    public static GlideRequestManager getGlideRequests(androidx.fragment.app.c_2 fragment) {
        return (GlideRequestManager) com.bumptech.glide.c_2.w(fragment);
    }
}
