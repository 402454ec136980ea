// Stand-in for Google's ads consent library (com.google.android.ads.consent, not served): the debug geography that a
// test setup may force. The app returns none.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
