// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): rating opens the app's store page.
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

public class RateUtils {

    public static void openRating(Context context) {
        PromotionUtils.openStorePage(context);
    }
}
