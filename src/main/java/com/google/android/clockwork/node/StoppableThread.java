/*
 * interrupt() latches a stop flag as well as interrupting, and isStopped() reports either one.
 * StoppableThreadFactory makes every executor thread one of these, so the executor's tasks run on
 * such threads.
 */
package com.google.android.clockwork.node;

import java.util.concurrent.ThreadFactory;

/**
 * A thread that can be asked to stop. Its loop checks {@link #isStopped()}; an interrupt, as
 * ExecutorService.shutdownNow() sends, also counts as a stop request.
 */
public class StoppableThread extends Thread {

    private volatile boolean mStopped;

    public StoppableThread(Runnable runnable) {
        super(runnable);
    }

    public boolean isStopped() {
        return mStopped || isInterrupted();
    }

    @Override
    public void interrupt() {
        // Set before interrupting and never cleared, so the stop survives code that catches
        // InterruptedException and thereby clears the interrupt status.
        mStopped = true;
        super.interrupt();
    }

    /**
     * Makes {@link StoppableThread}s, so that an executor's tasks can ask whether they should stop.
     */
    public static class StoppableThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            return new StoppableThread(runnable);
        }
    }
}
