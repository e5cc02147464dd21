package com.zendavel.common.structobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last maxSize history entries by key; using or adding an entry makes it the newest, and the
 * oldest goes when the cache is full.
 */
public class HistoryCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public HistoryCache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }

    /**
     * The entries, oldest first.
     */
    public ArrayList<V> getHistoryList() {
        return new ArrayList<V>(values());
    }
}
