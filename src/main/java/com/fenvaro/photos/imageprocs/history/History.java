package com.fenvaro.photos.imageprocs.history;

import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The edits of one picture, oldest first. Record 0 is the picture as loaded; the index points at
 * the record shown. A new record drops those that undo had stepped back over.
 */
public class History {
    private final List<List<ImageFilter>> records = new ArrayList<>();
    private int index;

    public History() {
        records.add(Collections.<ImageFilter>emptyList());
    }

    public void push(List<ImageFilter> filters) {
        while (records.size() > index + 1) {
            records.remove(records.size() - 1);
        }
        records.add(Collections.unmodifiableList(new ArrayList<>(filters)));
        index = records.size() - 1;
    }

    public void undo() {
        if (index > 0) {
            index--;
        }
    }

    public void redo() {
        if (index < records.size() - 1) {
            index++;
        }
    }

    /**
     * The filters of the record shown; none once the records are cleared.
     */
    public List<ImageFilter> current() {
        if (records.isEmpty()) {
            return Collections.emptyList();
        }
        return records.get(Math.min(index, records.size() - 1));
    }

    public int getCount() {
        return records.size();
    }

    public int getIndex() {
        return index;
    }

    public List<List<ImageFilter>> getRecords() {
        return records;
    }
}
