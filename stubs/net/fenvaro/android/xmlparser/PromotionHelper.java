/*
 * Stands in for the maker's cross-promotion helper (net.fenvaro.android.xmlparser), which is not served and
 * fetches its app list over the network. Here the list is only what a caller sets: nothing is fetched, no promo
 * dialog is due, and the exit dialog leaves at once.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public final class PromotionHelper {
    private static final ArrayList<AppItem> APP_LIST = new ArrayList<>();

    private PromotionHelper() {
    }

    /** Reads the app's bundled list at path; the stand-in has none. */
    public static void loadAppList(Activity activity, String path) {
    }

    /** Asks for the list; there is no server, so the listener is not called. */
    public static void requestAppList(Activity activity, AppListListener listener) {
    }

    public static void setAppList(ArrayList<AppItem> list) {
        APP_LIST.clear();
        if (list != null) APP_LIST.addAll(list);
    }

    /** Keeps the list for the next start; the stand-in keeps it in memory only. */
    public static void cacheAppList(Context context) {
    }

    public static void onStart(Activity activity) {
    }

    public static void release() {
        APP_LIST.clear();
    }

    public static boolean shouldShowDialog() {
        return false;
    }

    public static void showDialog(Activity activity) {
    }

    /** With no promo to show on the way out, the activity simply finishes. */
    public static void showExitDialog(Activity activity) {
        activity.finish();
    }
}
