// Stand-in for Guava's com.google.common.collect.ArrayListMultimap: a key to ArrayList map whose get() is a live view.
package com.google.common.collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ArrayListMultimap<K, V> {
    private final Map<K, List<V>> mMap = new HashMap<K, List<V>>();

    private ArrayListMultimap() {}

    public static <K, V> ArrayListMultimap<K, V> create() {
        return new ArrayListMultimap<K, V>();
    }

    public boolean put(K key, V value) {
        List<V> values = mMap.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            mMap.put(key, values);
        }
        return values.add(value);
    }

    /**
     * The values stored under key, as a live view: changes to it change the multimap. An absent
     * key gives an empty list, which stores its first added value.
     */
    public List<V> get(final K key) {
        // Iterators of this view keep going after put() changes the key's values, unlike Guava,
        // whose view iterator then throws ConcurrentModificationException.
        return new AbstractList<V>() {
            private List<V> stored() {
                List<V> values = mMap.get(key);
                return values != null ? values : new ArrayList<V>(0);
            }

            @Override
            public V get(int index) {
                return stored().get(index);
            }

            @Override
            public int size() {
                List<V> values = mMap.get(key);
                return values != null ? values.size() : 0;
            }

            @Override
            public V set(int index, V value) {
                return stored().set(index, value);
            }

            @Override
            public void add(int index, V value) {
                List<V> values = mMap.get(key);
                if (values == null) {
                    values = new ArrayList<V>();
                    mMap.put(key, values);
                }
                values.add(index, value);
                modCount++;
            }

            @Override
            public V remove(int index) {
                List<V> values = stored();
                V old = values.remove(index);
                if (values.isEmpty()) {
                    mMap.remove(key);
                }
                modCount++;
                return old;
            }
        };
    }
}
