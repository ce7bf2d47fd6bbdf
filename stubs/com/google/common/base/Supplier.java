// Stand-in for Guava's com.google.common.base.Supplier, the interface that Suppliers.java implements.
package com.google.common.base;

public interface Supplier<T> {
    T get();
}
