package com.google.android.clockwork.home.btle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A global lock used to synchronize bluetooth blocking asynchronous operations
 *
 */
public class GlobalBluetoothLock {
  // Used to ensure that only one asynchronous operation is active at a time.
  private static final ReentrantLock BLUETOOTH_OPERATION_LOCK = new ReentrantLock(true);

  // max amount of time to acquire operation lock
  private static final long ACQUIRE_OPERATION_LOCK_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(1L);

  /** Wait for a lock on {@link #BLUETOOTH_OPERATION_LOCK}. If lock cannot be acquired in 1 sec,
   * {@link BluetoothTimeoutException} is thrown.
   */
  protected static void acquireOperationLock() throws BluetoothTimeoutException {
    try {
      // The lock is fair, so waiters get it in arrival order. Each attempt gives up after 1000 ms.
      if (!BLUETOOTH_OPERATION_LOCK.tryLock(
          ACQUIRE_OPERATION_LOCK_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
        throw new BluetoothTimeoutException(String.format(
            "Cannot acquire bluetooth operation lock after %dms.",
            ACQUIRE_OPERATION_LOCK_TIMEOUT_MILLIS));
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping, so code further up can still see it.
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
  }

  /**
   * Must be called by the thread that holds the lock, once for each acquire. Otherwise
   * ReentrantLock throws IllegalMonitorStateException.
   */
  protected static void releaseOperationLock() {
    BLUETOOTH_OPERATION_LOCK.unlock();
  }
}
