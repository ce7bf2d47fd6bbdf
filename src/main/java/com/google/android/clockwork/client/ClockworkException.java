/*
 * Checked exception for Clockwork failures, such as a service bind that fails.
 */
package com.google.android.clockwork.client;

/**
 * Exception thrown by Clockwork.
 */
public class ClockworkException extends Exception {

    public ClockworkException() {
        super();
    }

    public ClockworkException(String message) {
        super(message);
    }
}
