/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView, play-services-ads), which is not
 * served here. It is an empty view: no ad is requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** Releases the banner; the stand-in holds nothing. */
    public void destroy() {
    }
}
