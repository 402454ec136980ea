/*
 * Stands in for the ad helper of the maker's SDK (net.fenvaro.android.xmlparser), which is not
 * served. No ad is loaded: the banner call leaves the container empty and answers no view, and
 * no interstitial is shown, so its caller goes on at once.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public AdView loadBannerAd(Context context, FrameLayout container) {
        return null;
    }

    /**
     * Shows no interstitial: answers false and never runs onClosed.
     */
    public boolean showInterstitialAd(Runnable onClosed) {
        return false;
    }
}
