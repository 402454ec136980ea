// Stand-in for Play Core (com.google.android.play:core, not served): the missing-splits check. The app runs here as
// one whole package, so no split is ever missing and nothing is disabled.
package com.google.android.play.core.missingsplits;

public class MissingSplitsManager {

    /**
     * Answers whether the app was installed without its required splits (and was disabled for
     * it): never here.
     */
    public boolean disableAppIfMissingRequiredSplits() {
        return false;
    }
}
