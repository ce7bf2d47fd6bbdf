// Stand-in for Guava's com.google.common.util.concurrent.Uninterruptibles: awaitUninterruptibly(CountDownLatch).
package com.google.common.util.concurrent;

import java.util.concurrent.CountDownLatch;

public final class Uninterruptibles {
    private Uninterruptibles() {}

    /** Waits until the latch opens, ignoring interrupts; a caught interrupt is restored after. */
    public static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    latch.await();
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
