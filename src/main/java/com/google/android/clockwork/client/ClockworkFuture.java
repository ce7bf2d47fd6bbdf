/*
 * Handle to an asynchronous result that can be cancelled or read.
 */
package com.google.android.clockwork.client;

import android.os.RemoteException;

public interface ClockworkFuture<V> {
      void cancel();
      V getResult() throws RemoteException, ClockworkException;
}
