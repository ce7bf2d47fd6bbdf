/*
 * Static helpers that format millisecond durations as minutes and seconds.
 */
package com.google.android.clockwork.home.timer.util;

/**
 * Formats timer lengths for display.
 */
public class TimerFormat {

  private TimerFormat() {
  }

  /**
   * Returns the time as minutes and seconds, for example 300,000 ms gives "5:00". Part of a
   * second counts as a whole one, so a countdown shows its full length until a second has gone.
   */
  public static String getTimeString(long millis) {
    // Rounds up to whole seconds: 1,001 ms gives "0:02" and 0 gives "0:00". Minutes are not
    // capped, so 3,600,000 ms gives "60:00".
    long seconds = (millis + 999) / 1000;
    return String.format("%d:%02d", seconds / 60, seconds % 60);
  }
}
