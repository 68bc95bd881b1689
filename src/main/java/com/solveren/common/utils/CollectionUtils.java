/*
 * A null-tolerant emptiness check and a fluent builder for a HashMap.
 */
package com.solveren.common.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Builds a map in one expression: put(k, v).put(k, v).getMap(). */
    public static class MapBuilder<K, V> {
        private final Map<K, V> map = new HashMap<K, V>();

        public MapBuilder<K, V> put(K key, V value) {
            // A repeated key replaces the earlier value.
            map.put(key, value);
            return this;
        }

        public Map<K, V> getMap() {
            // Returns the builder's own map, so later puts still change it.
            return map;
        }
    }
}
