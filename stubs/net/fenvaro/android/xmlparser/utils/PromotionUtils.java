// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): promotion helpers. The update check opens
// the app's store page; "ad free" is a purchase, and no purchase is ever made here, so it answers unpaid, unless a
// test's own call (setAdFree) says the purchase was made.
package net.fenvaro.android.xmlparser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PromotionUtils {

    public static void checkUpdate(Activity activity) {
        openStorePage(activity);
    }

    private static boolean adFree;

    public static boolean isAdFree(Context context) {
        return adFree;
    }

    /** For a test only: whether the "remove ads" purchase was made. */
    public static void setAdFree(boolean paid) {
        adFree = paid;
    }

    static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No store on the device: nothing to open.
        }
    }
}
