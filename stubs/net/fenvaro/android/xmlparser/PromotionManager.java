/*
 * Stands in for the gift (promotion) manager of the maker's SDK (net.fenvaro.android.xmlparser), which is not
 * served: the gift is disabled and hidden, and showing it leaves its view hidden.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.view.View;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public final class PromotionManager {
    private PromotionManager() {
    }

    public static boolean isGiftDisabled() {
        return true;
    }

    public static boolean isGiftHidden() {
        return true;
    }

    public static void showGift(Activity activity, GiftSwitchView view) {
        view.setVisibility(View.GONE);
    }

    public static void bindGiftSwitchView(Activity activity, GiftSwitchView view) {
        view.setVisibility(View.GONE);
    }
}
