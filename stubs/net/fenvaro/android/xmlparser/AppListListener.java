/*
 * Stands in for the callback of the maker's cross-promotion app list (net.fenvaro.android.xmlparser), which is
 * not served.
 */
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface AppListListener {
    boolean onAppListLoaded(ArrayList<AppItem> list);
}
