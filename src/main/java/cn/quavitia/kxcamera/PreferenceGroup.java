/*
 * Holds an ordered list of child camera preferences, and since a child can itself be a group, the
 * groups form a tree. Key lookup and key collection walk that tree depth first, go into nested
 * groups, and count only IconListPreference leaves, skipping every other child type.
 */
package cn.quavitia.kxcamera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroup extends CameraPreference {
    private ArrayList<CameraPreference> children =
            new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference child) {
        children.add(child);
    }

    /**
     * Returns the first match in depth-first order, so with duplicate keys the earlier one wins;
     * returns null when nothing matches.
     */
    public IconListPreference findIconPreferenceByKey(String key) {
        for (CameraPreference child : children) {
            if (child instanceof IconListPreference) {
                IconListPreference pref =
                        (IconListPreference) child;
                if (pref.getKey().equals(key)) return pref;
            } else if (child instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) child;
                IconListPreference found = group.findIconPreferenceByKey(key);
                if (found != null) return found;
            }
        }

        return null;
    }

    public CameraPreference getChild(int index) {
        return children.get(index);
    }

    /**
     * Keys come out in depth-first order with duplicates kept; for example, children [A, group[B,
     * C], D], all icon lists, give [A, B, C, D].
     */
    public List<String> collectKeys() {
        List<String> keys = new ArrayList<>();

        for (CameraPreference child : children) {
            if (child instanceof IconListPreference) {
                String key = ((IconListPreference) child).getKey();
                keys.add(key);
            } else if (child instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) child;
                List<String> list = group.collectKeys();
                keys.addAll(list);
            }
        }

        return keys;
    }

    /**
     * Removes by position, so every later child shifts down one index.
     */
    public void removeChild(int index) {
        children.remove(index);
    }

    public int getChildCount() {
        return children.size();
    }
}
