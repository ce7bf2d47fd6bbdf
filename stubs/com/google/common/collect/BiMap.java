// Stand-in for Guava's com.google.common.collect.BiMap: a map whose values are unique, with an inverse view.
package com.google.common.collect;

import java.util.Map;

public interface BiMap<K, V> extends Map<K, V> {
    /** A live view of this map with keys and values swapped. */
    BiMap<V, K> inverse();
}
