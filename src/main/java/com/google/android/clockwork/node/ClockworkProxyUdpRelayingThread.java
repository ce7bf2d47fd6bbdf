/*
 * Base thread for a UDP relay: run sets mRunning and then calls the subclass's
 * startRelayingService, which can poll mRunning to see that shutdown() cleared it.
 */
package com.google.android.clockwork.node;

import android.util.Log;

public abstract class ClockworkProxyUdpRelayingThread extends Thread {
  private static final String TAG = "ClockworkProxyUdpRelayingThread";

  protected volatile boolean mRunning;

  @Override
  public void run() {
    mRunning = true;
    startRelayingService();
    Log.d(TAG, "Start UDP relaying thread");
  }

  public void shutdown() {
    mRunning = false;
    Log.d(TAG, "Stop UDP relaying thread");
  }

  protected abstract void startRelayingService();
}
