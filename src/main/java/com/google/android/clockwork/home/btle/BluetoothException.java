package com.google.android.clockwork.home.btle;

/**
 * Thrown when something bad happens during a Bluetooth operation.
 */
public class BluetoothException extends Exception {
  /**
   * Carries only a message, with no chained cause.
   */
  public BluetoothException(String message) {
    super(message);
  }
}
