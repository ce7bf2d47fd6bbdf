// Stand-in for Guava's com.google.common.collect.ImmutableList: an unmodifiable list made by of().
package com.google.common.collect;

import java.util.AbstractList;

/**
 * Only of() exists and the only instance is the shared empty one, so this stub can build nothing
 * but an empty list, unlike Guava, whose other of overloads, copyOf and builder give lists with
 * elements.
 */
public final class ImmutableList<E> extends AbstractList<E> {
    private static final ImmutableList<Object> EMPTY = new ImmutableList<Object>(new Object[0]);

    private final Object[] mElements;

    private ImmutableList(Object[] elements) {
        mElements = elements;
    }

    @SuppressWarnings("unchecked")
    public static <E> ImmutableList<E> of() {
        return (ImmutableList<E>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) mElements[index];
    }

    @Override
    public int size() {
        return mElements.length;
    }
}
