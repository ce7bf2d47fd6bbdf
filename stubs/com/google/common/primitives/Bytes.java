// Stand-in for Guava's com.google.common.primitives.Bytes: byte[] to List<Byte> view and back.
package com.google.common.primitives;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

public final class Bytes {
    private Bytes() {}

    /** A fixed-size list backed by the array: writes go through to it. */
    public static List<Byte> asList(final byte... backingArray) {
        return new AbstractList<Byte>() {
            @Override
            public Byte get(int index) {
                return backingArray[index];
            }

            @Override
            public Byte set(int index, Byte element) {
                byte old = backingArray[index];
                backingArray[index] = element;
                return old;
            }

            @Override
            public int size() {
                return backingArray.length;
            }
        };
    }

    public static byte[] toArray(Collection<? extends Number> collection) {
        Object[] boxed = collection.toArray();
        byte[] array = new byte[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            array[i] = ((Number) boxed[i]).byteValue();
        }
        return array;
    }
}
