/*
 * Thrown when an operation's callback does not arrive within its wait.
 */
package com.google.android.clockwork.home.btle;

public class BluetoothTimeoutException extends BluetoothException {

  public BluetoothTimeoutException(String message) {
    super(message);
  }

}
