// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): the application base class. The real one
// sets up the SDK's ads and their consent from these hooks; ads show nothing here, so it only keeps the hooks.
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import com.google.ads.consent.DebugGeography;

public abstract class AbstractApplication extends Application {

    public abstract int getAppType();

    public abstract DebugGeography getDebugGeography();

    public abstract boolean isTestMode();

    public abstract String[] getTestDeviceIds();
}
