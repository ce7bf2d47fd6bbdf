package com.google.android.clockwork.gestures;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.LinkedList;

/**
 * Class that implements a simple tilt detector. The user supplies a listener
 * that gets called upon each tilt event.
 */
public abstract class TiltDetector {

    // Queue of recent sensor events for logging purposes.
    // Each bundle contains the uptime of the reading and its (float[3]) xyz values.
    private LinkedList<Bundle> mEventsQueue = new LinkedList<Bundle>();
    /**
     * When the queue is full, the oldest reading is dropped before the new one is added.
     */
    private final int mEventsQueueSizeLimit;

    /**
     * Tilt events are only delivered to the listener while this is true.
     */
    protected boolean mEnabled = true;

    private TiltListener mListener;

    /**
     * Keeps up to 500 recent readings by default.
     */
    public TiltDetector() {
        this(500);
    }

    /**
     * Construct a new TiltDetector
     *
     * @param eventsQueueSizeLimit the size limit for the events queue
     */
    public TiltDetector(int eventsQueueSizeLimit) {
        mEventsQueueSizeLimit = eventsQueueSizeLimit;
    }

    /**
     * Clearing the listener also drops the logged readings, since readings are only queued while a
     * listener is set.
     */
    public void setTiltListener(TiltListener listener) {
        if (listener == null) {
            mEventsQueue.clear();
        }
        mListener = listener;
    }

    /**
     * Dispatches only while mEnabled is true and a listener is set. Otherwise the tilt is dropped.
     */
    protected void tilted() {
        if (mListener != null && mEnabled ) {
            mListener.onTilted();
        }
    }

    public String toString()
    {
        return this.getClass().getSimpleName();
    }

    public void updateSensor(float xAcc, float yAcc, float zAcc) {
        // Readings are logged only while a listener is set. Detection in onSensorUpdate runs
        // either way.
        if (mListener != null) {
            // Locked, since the queue is copied on another thread.
            synchronized (mEventsQueue) {
                // If the eventsQueue is filled up, remove the first event to make room for the new
                // event
                if (mEventsQueue.size() == mEventsQueueSizeLimit) {
                    mEventsQueue.removeFirst();
                }

                Bundle tmpBundle = new Bundle();
                tmpBundle.putLong("accelerometer_time", SystemClock.uptimeMillis());
                tmpBundle.putFloatArray("accelerometer_dimensions", new float[]{xAcc, yAcc, zAcc});
                mEventsQueue.addLast(tmpBundle);
            }
        }
        onSensorUpdate(xAcc, yAcc, zAcc);
    }

    /**
     * Subclasses process the accelerometer values here.
     */
    public abstract void onSensorUpdate(float xAcc, float yAcc, float zAcc);

    /**
     * Returns the live queue itself, oldest reading first. Readers on another thread hold its lock.
     */
    public LinkedList<Bundle> getEventsQueue() {
        return mEventsQueue;
    }
}
