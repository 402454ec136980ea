/*
 * Keeps one History per picture uri in a map and makes it the first time getHistory asks.
 */
package com.fenvaro.photos.imageprocs.history;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One History for each picture, made on first use.
 */
public class HistoryManager {
    private final Map<Uri, History> histories = new HashMap<>();

    /**
     * Synchronized so that two threads asking for a new uri get the same History.
     */
    public synchronized History getHistory(Uri uri) {
        History history = histories.get(uri);
        if (history == null) {
            history = new History();
            histories.put(uri, history);
        }
        return history;
    }
}
