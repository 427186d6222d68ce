package com.ixrovik.virtuoso.settings;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache holding on to a limited number of recently used values
 * through soft references, keyed by the time they were added.
 */
public class SoftLruCache<T> extends LinkedHashMap<Long, SoftReference<T>> {


    /**
     * This defines the maximum number of entries we'll allow in this cache.
     */
    private static int maxSize = 5;

    /**
     * The last key handed out, so that each new key is strictly greater.
     */
    private long lastKey = Long.MIN_VALUE;


    /**
     * Adding this override will cause the cache to automatically prune itself.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, SoftReference<T>> eldest) {

        // The size of the object being tested against the custom max size
        return size() > maxSize;
    }

    /**
     * Adds an element to the history
     *
     * @param object the object to add
     * @return the generated key for the value
     */
    public long addValue(T object) {

        // Create the key based on the current milliseconds
        long key = Math.max(System.currentTimeMillis(), lastKey + 1);
        lastKey = key;
        // Values added in the same millisecond get successive keys, so none replaces another.
        // Going past 5 entries drops the oldest, and this limit is static, shared by all
        // instances.
        super.put(key, new SoftReference<T>(object));
        return key;

    }

    /**
     * Gets an element from the history
     *
     * @param key the key for the value
     * @return the value found. null otherwise
     */
    public T getValue(Long key) {

        // Variable that will hold the value
        T object = null;

        if (containsKey(key)) {
            SoftReference<T> softRef = super.get(key);

            // The referent may already be cleared. Its entry then stays in the map and still
            // counts toward the limit.
            object = softRef.get();

            // If the object is available move it to the most recently used position
            if (object != null) {
                // Removing first is needed: the map keeps insertion order, and putting an existing
                // key again does not move it to the newest position.
                remove(key);
                super.put(key, softRef);
            }
        }

        return object;
    }
}
