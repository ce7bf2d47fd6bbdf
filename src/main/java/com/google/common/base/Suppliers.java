/*
 * Caches the result of a delegate supplier, either once for good or until a fixed number of
 * nanoseconds has passed. Both classes use double-checked locking: a volatile field is read
 * without a lock, and only when a refresh looks due is it checked again under the object's own
 * monitor. Only one thread per round calls the delegate; the others return the stored value.
 */
package com.google.common.base;

import java.io.Serializable;

public final class Suppliers {

    static class ExpiringMemoizingSupplier<T> implements Supplier<T>, Serializable {
        private static final long serialVersionUID = 0;
        Supplier<T> delegate;
        long durationNanos;
        transient volatile long expirationNanos;
        transient volatile T value;

        @Override
        public T get() {
            long nanos = this.expirationNanos;
            long systemNanoTime = Platform.systemNanoTime();
            // Zero means nothing has been computed yet. Expiry is tested by subtracting rather
            // than comparing the two times directly, so the test still works if nanoTime wraps
            // past Long.MAX_VALUE.
            if (nanos == 0 || systemNanoTime - nanos >= 0) {
                synchronized (this) {
                    // If another thread refreshed while this one waited for the lock, the
                    // expiration will have changed, so this thread skips the call and returns the
                    // new value.
                    if (nanos == this.expirationNanos) {
                        T result = this.delegate.get();
                        this.value = result;
                        nanos = systemNanoTime + this.durationNanos;
                        // 0 marks "not yet initialized", so never store it as an expiration time
                        if (nanos == 0) {
                            nanos = 1;
                        }
                        this.expirationNanos = nanos;
                        return result;
                    }
                }
            }
            return this.value;
        }
    }

    static class MemoizingSupplier<T> implements Supplier<T>, Serializable {
        private static final long serialVersionUID = 0;
        Supplier<T> delegate;
        transient volatile boolean initialized;
        /**
         * This field is not volatile. Other threads still see it because it is written before the
         * volatile write to initialized, and read after the volatile read of it.
         */
        transient T value;

        @Override
        public T get() {
            if (!this.initialized) {
                synchronized (this) {
                    if (!this.initialized) {
                        T result = this.delegate.get();
                        this.value = result;
                        this.initialized = true;
                        return result;
                    }
                }
            }
            return this.value;
        }
    }
}
