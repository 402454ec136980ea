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
}
