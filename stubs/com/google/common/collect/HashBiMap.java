// Stand-in for Guava's com.google.common.collect.HashBiMap: a BiMap over two hash maps, with a live inverse() view.
package com.google.common.collect;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class HashBiMap<K, V> extends AbstractMap<K, V> implements BiMap<K, V> {
    private final Map<K, V> mForward;
    private final Map<V, K> mBackward;
    private final HashBiMap<V, K> mInverse;

    private HashBiMap() {
        mForward = new HashMap<K, V>();
        mBackward = new HashMap<V, K>();
        mInverse = new HashBiMap<V, K>(mBackward, mForward, this);
    }

    private HashBiMap(Map<K, V> forward, Map<V, K> backward, HashBiMap<V, K> inverse) {
        mForward = forward;
        mBackward = backward;
        mInverse = inverse;
    }

    public static <K, V> HashBiMap<K, V> create() {
        return new HashBiMap<K, V>();
    }

    @Override
    public BiMap<V, K> inverse() {
        return mInverse;
    }

    @Override
    public int size() {
        return mForward.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return mForward.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mBackward.containsKey(value);
    }

    @Override
    public V get(Object key) {
        return mForward.get(key);
    }

    /** A value may belong to one key only; binding it to a second key throws. */
    @Override
    public V put(K key, V value) {
        if (mBackward.containsKey(value)) {
            K owner = mBackward.get(value);
            if (owner == null ? key == null : owner.equals(key)) {
                return value;
            }
            throw new IllegalArgumentException("value already present: " + value);
        }
        boolean hadKey = mForward.containsKey(key);
        V old = mForward.put(key, value);
        if (hadKey) {
            mBackward.remove(old);
        }
        mBackward.put(value, key);
        return old;
    }

    @Override
    public V remove(Object key) {
        if (!mForward.containsKey(key)) {
            return null;
        }
        V value = mForward.remove(key);
        mBackward.remove(value);
        return value;
    }

    @Override
    public void clear() {
        mForward.clear();
        mBackward.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public int size() {
                return mForward.size();
            }

            @Override
            public Iterator<Entry<K, V>> iterator() {
                final Iterator<Entry<K, V>> it = mForward.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    private Entry<K, V> mLast;

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K, V> next() {
                        Entry<K, V> e = it.next();
                        mLast = e;
                        // Entries are copies whose setValue throws UnsupportedOperationException;
                        // Guava's entries accept setValue and update the inverse too.
                        return new SimpleImmutableEntry<K, V>(e.getKey(), e.getValue());
                    }

                    @Override
                    public void remove() {
                        // Calling remove before next throws NullPointerException here; Guava
                        // throws IllegalStateException.
                        V value = mLast.getValue();
                        it.remove();
                        mBackward.remove(value);
                    }
                };
            }
        };
    }
}
