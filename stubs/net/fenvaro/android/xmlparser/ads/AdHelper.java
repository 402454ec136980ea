/*
 * Stands in for the ad helper of the maker's SDK (net.fenvaro.android.xmlparser), which is not
 * served. No ad is loaded: the banner call leaves the container empty and answers no view.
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

    /** No banner: the container stays empty and no view is answered. */
    public AdView createBannerAd(Context context, FrameLayout container) {
        return null;
    }

    /** No interstitial is ever ready, so the caller goes on at once. */
    public boolean showInterstitialAd() {
        return false;
    }
}
