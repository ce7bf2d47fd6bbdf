// Stand-in for Guava's package-private com.google.common.base.Platform: the nanosecond clock that Suppliers.java reads.
package com.google.common.base;

final class Platform {
    private Platform() {}

    static long systemNanoTime() {
        return System.nanoTime();
    }
}
