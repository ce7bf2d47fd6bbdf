// Stand-in for Guava's com.google.common.collect.Lists: newArrayList factories.
package com.google.common.collect;

import java.util.ArrayList;
import java.util.Collections;

public final class Lists {
    private Lists() {}

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<E>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
