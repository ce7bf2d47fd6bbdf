/*
 * A single method; its verbose flag lets an implementer print extra detail.
 */
package com.google.android.clockwork.util;

/**
 * A part of the node that prints its state in the dump of ClockworkService.
 */
public interface Dumpable {
    void dumpState(IndentingPrintWriter ipw, boolean verbose);
}
