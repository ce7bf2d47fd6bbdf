package com.google.android.clockwork.home.timer.util;

import android.os.SystemClock;

/**
 * Timer attributes
 */
public class TimerObj {
  /** Start time of the timer, in elapsed realtime milliseconds */
  public long startTime;

  /** Original length of the timer in milliseconds */
  public long originalLength;

  public TimerObj(long startTime, long timerLength) {
    this.startTime = startTime;
    this.originalLength = timerLength;
  }

  /** Returns the amount of time left, in ms. If negative, the timer has expired */
  public long timeLeft() {
    long millis = SystemClock.elapsedRealtime();
    // Both times must come from elapsed realtime. For example, a start of 10,000, a length of
    // 60,000 and a current time of 40,000 leave 30,000 ms.
    return originalLength - (millis - startTime);
  }
}
