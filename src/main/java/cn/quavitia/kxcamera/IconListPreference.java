/*
 * Reads styled attributes into a key, a raw entries list, a default value, icon resource ids, and
 * entry names and values, then serves them as a list preference. Names, values and icon ids are
 * parallel arrays aligned by index, and filterEntries narrows all three together. The current
 * value is read lazily from the camera preferences on the first getValue, falling back to
 * findDefaultValue. setValue replaces a value absent from the entry values with that fallback
 * before storing it.
 */
package cn.quavitia.kxcamera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.quavitia.kxcamera.util.CameraUtil;

import fenvaro.app.effect.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListPreference like preference component, in which, unlike a regular ListPreference, an icon of
 * each entry could be specified.
 */
public class IconListPreference extends CameraPreference {
    private final String key;
    /**
     * Holds candidates for the fallback value, not display names; getEntries returns entryNames
     * instead.
     */
    private final CharSequence entries[];
    private CharSequence entryValues[];
    private CharSequence entryNames[];
    /**
     * Icon resource ids index-aligned with entryValues; null when the attribute is absent.
     */
    private int entryResourceIds[];
    private int defaultResId;
    private String currentValue;
    private String defaultValue;
    /**
     * Set once getValue has read the stored value; later getValue calls return the cached
     * currentValue without reading storage again.
     */
    private boolean valueLoaded = false;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.IconListPreference, 0, 0);

        String key = array
                .getString(10);
        CameraUtil.requireNonNullValue(key);
        this.key = key;

        // peekValue tells a resource reference from an inline string; an inline string becomes a
        // one-element array.
        TypedValue typedValue = array.peekValue(2);
        if ((typedValue != null) && (typedValue.type == TypedValue.TYPE_REFERENCE)) {
            this.entries = array.getTextArray(2);
        } else {
            this.entries = new CharSequence[1];
            this.entries[0] = array.getString(2);
        }

        this.defaultValue = array
                .getString(12);

        Resources res = context.getResources();
        this.defaultResId = array.getResourceId(
                9, 0);
        array.getResourceId(
                8, 0);
        array.getResourceId(
                5, 0);
        // An attribute value of 0 means no array was given, giving null icon ids.
        this.entryResourceIds = loadEntryResourceIds(res, array
                .getResourceId(4, 0));

        this.entryNames = nonNullArray(array
                .getTextArray(3));
        this.entryValues = nonNullArray(array
                .getTextArray(6));

        // These dimensions are read but not used here.
        array.getDimension(13, 0.0F);
        array.getDimension(7, 0.0F);
        array.getDimension(11, 0.0F);
        array.getDimension(1, 0.0F);
        array.getDimension(0, 0.0F);

        // The TypedArray must not be read after recycle, so every read above comes first.
        array.recycle();
    }

    private int[] loadEntryResourceIds(Resources res, int arrayId) {
        // Returns null rather than an empty array when no array resource is given.
        if (arrayId == 0) return null;

        TypedArray array = res.obtainTypedArray(arrayId);
        int[] resIds = new int[array.length()];
        for (int i = 0; i < resIds.length; i++) {
            // An element that is not a resource reference yields 0.
            resIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return resIds;
    }

    // Keeps only the entries whose values are in the given list, skipping duplicate names.
    public void filterEntries(List<String> possibleValues) {
        ArrayList<CharSequence> filteredNames
                = new ArrayList<CharSequence>();
        ArrayList<CharSequence> filteredValues
                = new ArrayList<CharSequence>();

        ArrayList<String> filteredIds = new ArrayList<String>();

        // Requires entryNames and entryResourceIds at least as long as entryValues. Example:
        // values [a,b,c], names [X,Y,X], allowed [a,c] keeps only a, because c's name X was
        // already kept.
        for (int i = 0, len = entryValues.length; i < len; i++) {
            if (possibleValues.indexOf(entryValues[i].toString()) >= 0
                    && filteredNames.indexOf(entryNames[i]) < 0) {
                filteredNames.add(entryNames[i]);
                filteredValues.add(entryValues[i]);
                // Ids are stored as decimal strings and parsed back below, so each int, negative
                // ones included, round-trips unchanged.
                filteredIds.add("" + entryResourceIds[i]);
            }
        }

        // Update the preference with updated content.
        int[] entryResourceIds = new int[filteredIds.size()];
        for (int i = 0; i < entryResourceIds.length; i++) {
            entryResourceIds[i] = Integer.parseInt(filteredIds.get(i));
        }
        // All three arrays are replaced together, keeping them index-aligned for
        // findEntryValueIndex and setValueIndex.
        this.entryNames = filteredNames.toArray(new CharSequence[filteredNames.size()]);
        this.entryValues = filteredValues.toArray(new CharSequence[filteredValues.size()]);
        this.entryResourceIds = entryResourceIds;
    }

    // The index of the first occurrence of the specified value in the
    // entry values list, or -1 if no such value is present.
    public int findEntryValueIndex(String value) {
        for (int i = 0, len = entryValues.length; i < len; i++) {
            if (CameraUtil.objectsEqual(entryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public String findDefaultValue() {
        // The order of entries decides the result, not the order of entryValues: entries [b,a]
        // with values [a,b] returns "b".
        for (int i = 0; i < entries.length; i++) {
            for (int j = 0; j < this.entryValues.length; j++) {
                if (this.entryValues[j].equals(this.entries[i])) {
                    return this.entries[i].toString();
                }
            }
        }
        return null;
    }

    /**
     * Getters.
     */

    public int[] getEntryResourceIds() {
        return entryResourceIds;
    }

    public CharSequence[] getEntries() {
        return this.entryNames;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public int getDefaultResId() {
        return defaultResId;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValue() {
        if (!valueLoaded) {
            // The fallback is computed only on this first read, and only used when the key is not
            // stored.
            currentValue = getPreferences().getString(key, findDefaultValue());
            valueLoaded = true;
        }
        return currentValue;
    }

    protected void persistValue(String value) {
        getPreferences().putString(key, value);
    }


    /**
     * Setters.
     */

    public void setEntries(CharSequence[] entries) {
        // Null becomes an empty array so loops over entry names see zero items instead of
        // throwing.
        this.entryNames = (entries == null) ? new CharSequence[]{} : entries;
    }

    public void setEntryResourceIds(int[] entryResourceIds) {
        // Stored as given; it must stay index-aligned with entryValues, and filterEntries needs it
        // non-null when any entry matches.
        this.entryResourceIds = entryResourceIds;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = (entryValues == null) ? new CharSequence[]{} : entryValues;
    }

    public void setValue(String value) {
        // An unknown value is replaced by findDefaultValue, which can itself be null; that null is
        // then cached and persisted.
        if (findEntryValueIndex(value) < 0) {
            // Invalid value. Assign a default value instead.
            value = findDefaultValue();
        }
        this.currentValue = value;

        // Persist a value to the underlying storage.
        persistValue(value);
    }

    public void setValueIndex(int index) {
        // Indexes outside the entry values are ignored without any change or error.
        if (index >= 0 && index < this.entryValues.length) {
            setValue(this.entryValues[index].toString());
        }
    }

    private CharSequence[] nonNullArray(CharSequence[] array) {
        return (array == null) ? new CharSequence[]{} : array;
    }
}
