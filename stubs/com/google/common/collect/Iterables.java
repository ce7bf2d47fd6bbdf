// Stand-in for Guava's com.google.common.collect.Iterables: toArray.
package com.google.common.collect;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class Iterables {
    private Iterables() {}

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Iterable<? extends T> iterable, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (T element : iterable) {
            list.add(element);
        }
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }
}
