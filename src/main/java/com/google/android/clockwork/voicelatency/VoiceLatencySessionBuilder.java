package com.google.android.clockwork.voicelatency;

import com.google.android.clockwork.voicelatency.proto.Event;
import com.google.android.clockwork.voicelatency.proto.Session;

import java.util.Vector;

/**
 * Builds a voice latency session out of timestamped events.
 */
public class VoiceLatencySessionBuilder {
    /**
     * Shared by every builder. Only clear() advances it, so the first clear() yields ID 1.
     */
    private static long sSessionCount = 0;

    private int mSource;
    private Session mSession;
    private Vector<Event> mEvents;

    /**
     * Labels for the event types.
     */
    private static final String[] sEventLabels = {
        "Unknown",

        "Start Session",
        "Bluetooth Start",
        "Bluetooth Enabled",
        "Bluetooth Closed",
        "Bluetooth Handshake Done",
        "Finish Sending Audio",
        "Received Search Result",
        "Rendered Search Result",
    };

    /**
     * Takes the current count without advancing it, so builders created before any clear() all
     * start with the same ID.
     */
    public VoiceLatencySessionBuilder(int source) {
        mSource = source;
        mSession = new Session();
        mSession.id = sSessionCount;
        mEvents = new Vector<Event>();
    }

    public long getSessionId() {
        return mSession.id;
    }

    /**
     * Clears the builder session by:
     * <ul>
     *   <li>Incrementing the session count and using it as the new ID</li>
     *   <li>Clearing the old events</li>
     * </ul>
     * This method is synchronized for thread safety.
     * @return The same builder
     */
    public synchronized VoiceLatencySessionBuilder clear() {
        // Pre-increment: a count of 0 becomes 1 before it is used as the ID. The count is shared,
        // so the class, not this builder, guards it.
        long id;
        synchronized (VoiceLatencySessionBuilder.class) {
            id = ++sSessionCount;
        }
        return clear(id);
    }

    /**
     * Clears the builder session by:
     * <ul>
     *   <li>Setting the given ID</li>
     *   <li>Clearing the old events</li>
     * </ul>
     * This method is synchronized for thread safety.
     * @return The same builder
     */
    public synchronized VoiceLatencySessionBuilder clear(long id) {
        // The caller picks the ID and the shared count is left unchanged, so a later clear() may
        // produce the same ID again.
        mSession.id = id;
        mEvents.clear();
        return this;
    }

    /**
     * Adds a new event with the current time.
     * This method is synchronized for thread safety.
     * @param eventType The type of the event.
     * @return The same builder
     */
    public synchronized VoiceLatencySessionBuilder addEvent(int eventType) {
        Event e = new Event();
        e.source = mSource;
        e.type = eventType;
        // Wall-clock milliseconds, so gaps between events shift if the system clock is changed.
        e.time = System.currentTimeMillis();
        mEvents.add(e);
        return this;
    }
}
