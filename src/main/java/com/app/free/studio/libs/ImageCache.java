package com.app.free.studio.libs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache holding at most its capacity of entries; when full, the entry used longest ago goes.
 */
public class ImageCache<K, V> {
    /**
     * In access order, get changes the map. All calls, gets included, must come from one thread or
     * be locked by the caller.
     */
    private final LinkedHashMap<K, V> entries;

    public ImageCache(final int capacity) {
        // Access order: every get moves the entry to the end, so the eldest is the least recently used.
        entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // This is checked after each put: at capacity + 1 entries, the eldest is removed.
                // A capacity of 0 or less keeps nothing.
                return size() > capacity;
            }
        };
    }

    public V get(K key) {
        return entries.get(key);
    }

    public void put(K key, V value) {
        entries.put(key, value);
    }

    public void clear() {
        entries.clear();
    }
}
