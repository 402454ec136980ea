/*
 * Stands in for the gift (promotion) switch of the maker's SDK (net.fenvaro.android.xmlparser), which is not
 * served: gifts are never enabled.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;

public final class GiftConfig {
    private GiftConfig() {
    }

    public static boolean isGiftEnabled(Context context) {
        return false;
    }
}
