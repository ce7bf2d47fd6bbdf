/*
 * Wraps an AsyncTask as a ClockworkFuture: subclasses supply doWork, which doInBackground runs in
 * the background while storing each checked failure in a field instead of throwing it. getResult
 * reports a stored ClockworkException first, then a RemoteException, then any non-null mResult the
 * subclass cached, and otherwise blocks on get() and checks the failure fields again. An
 * interruption yields a null result with the thread's interrupt flag set again.
 */
package com.google.android.clockwork.client;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Abstract base class for other future-backed AsyncTasks.
 *
 * <p>Because the result is already stored as a property,
 * that result is returned if it is non-null.
 * Otherwise, it forwards calls to the embedded AsyncTask,
 * returning the same results that the AsyncTask would return.
 */
abstract class FutureAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result>
        implements ClockworkFuture<Result>, Future<Result> {
    /**
     * Written on the background thread by doInBackground and read by getResult on the caller's
     * thread.
     */
    protected RemoteException mRemoteException = null;
    protected ClockworkException mClockworkException = null;
    protected Result mResult = null;

    @Override
    public boolean isDone() {
        return Status.FINISHED == getStatus();
    }

    public abstract Result doWork()
            throws InterruptedException, RemoteException, ClockworkException;

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        boolean interrupted = false;

        try {
            result = doWork();
        } catch (InterruptedException e) {
            // Only noted here; the flag is restored in finally, and the method returns null.
            interrupted = true;
        } catch (ClockworkException e) {
            mClockworkException = e;
        } catch (RemoteException e) {
            mRemoteException = e;
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        return result;
    }

    @Override
    public void cancel() {
        cancel(true /* mayInterruptIfRunning */);
    }

    @Override
    public Result getResult() throws RemoteException, ClockworkException {
        if (mClockworkException != null) {
            throw mClockworkException;
        }
        if (mRemoteException != null) {
            throw mRemoteException;
        }
        // A Void task never has a non-null result, so it always falls through to the blocking
        // get().
        if (mResult != null) {
            return mResult;
        }

        Result result = null;
        try {
            // get() waits for doInBackground to return, so the failure fields are checked again
            // after it.
            result = get();
            // doWork() may have failed while get() waited.
            if (mClockworkException != null) {
                throw mClockworkException;
            }
            if (mRemoteException != null) {
                throw mRemoteException;
            }
        } catch (InterruptedException e) {
            result = null;
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Unwraps the cause so callers see the same exception types as the synchronous calls;
            // any other checked cause becomes an IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RemoteException) {
                throw (RemoteException) cause;
            } else if (cause instanceof ClockworkException) {
                throw (ClockworkException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new IllegalStateException(cause);
            }
        }
        return result;
    }

}
