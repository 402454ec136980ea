/*
 * Stands in for an entry of the maker's cross-promotion app list (net.fenvaro.android.xmlparser), which is not
 * served: a promoted app's package and name.
 */
package net.fenvaro.android.xmlparser;

public class AppItem {
    public String packageName;
    public String name;
}
