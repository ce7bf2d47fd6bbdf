// Stand-in for Guava's com.google.common.collect.ImmutableSet: an unmodifiable set in insertion order made by of().
package com.google.common.collect;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ImmutableSet<E> extends AbstractSet<E> {
    private final Set<E> mElements;

    private ImmutableSet(Set<E> elements) {
        mElements = Collections.unmodifiableSet(elements);
    }

    // The arity the app calls, in Guava's own signature.
    public static <E> ImmutableSet<E> of(E e1, E e2) {
        LinkedHashSet<E> set = new LinkedHashSet<E>();
        for (E element : java.util.Arrays.asList(e1, e2)) {
            if (element == null) {
                throw new NullPointerException();
            }
            set.add(element);
        }
        return new ImmutableSet<E>(set);
    }

    @Override
    public boolean contains(Object o) {
        return mElements.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return mElements.iterator();
    }

    @Override
    public int size() {
        return mElements.size();
    }
}
