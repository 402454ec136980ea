// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): the ads helper. No ad is loaded: the
// banner call leaves the container empty and answers no view, and no interstitial is shown, so its caller goes on at
// once. The "remove ads" purchase has no billing behind it: the flow ends at once, unpaid.
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.RemoveAdsCallback;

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

    /**
     * Shows no interstitial: answers false and never runs onClosed.
     */
    public boolean showInterstitialAd(Runnable onClosed) {
        return false;
    }

    /** The purchase flow: nothing is bought, so the app stays unpaid (PromotionUtils.isAdFree). */
    public void removeAds(Activity activity, RemoveAdsCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
