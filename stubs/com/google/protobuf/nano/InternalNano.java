// Stand-in for the protobuf nano runtime: the lock the generated emptyArray() methods share.
package com.google.protobuf.nano;

public final class InternalNano {
    private InternalNano() {}

    public static final Object LAZY_INIT_LOCK = new Object();
}
