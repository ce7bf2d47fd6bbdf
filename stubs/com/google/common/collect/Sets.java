// Stand-in for Guava's com.google.common.collect.Sets: newHashSet factories.
package com.google.common.collect;

import java.util.Collections;
import java.util.HashSet;

public final class Sets {
    private Sets() {}

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<E>();
        Collections.addAll(set, elements);
        return set;
    }
}
