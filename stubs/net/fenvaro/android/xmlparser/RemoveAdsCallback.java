// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): told when the "remove ads" purchase flow
// has ended, whatever its outcome.
package net.fenvaro.android.xmlparser;

public interface RemoveAdsCallback {
    void onComplete();
}
