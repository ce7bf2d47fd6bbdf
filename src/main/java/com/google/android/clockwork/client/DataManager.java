package com.google.android.clockwork.client;

import android.os.RemoteException;

import com.google.android.clockwork.data.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An application-scoped Clockwork API.
 */
public class DataManager {
    /**
     * Passed as the first argument of every service call made here.
     */
    private final String mPackageName;
    /**
     * Shared by all calls and tasks here; each one acquires the service and calls
     * releaseClockworkService in a finally block.
     */
    private final ClockworkServiceBindHelper mBindHelper;

    /**
     * Callback for {@link DataManager#setDataItemAsync}.
     *
     * @see {@link DataManager#setDataItemAsync}.
     */
    public interface SetDataItemCallback {
        /**
         * Runs on the main thread after the work finishes; future.getResult() then returns null on
         * success or rethrows the stored error.
         */
        void onSetDataItemComplete(ClockworkFuture<Void> future);
    }

    /**
     * Callback for {@link DataManager#getDataItemAsync}.
     */
    public interface GetDataItemCallback {
        void onGetDataItemComplete(ClockworkFuture<DataItem> future);
    }

    /**
     * Callback for {@link DataManager#getDataItemsAsync}.
     */
    public interface GetDataItemsCallback {
        void onGetDataItemsComplete(ClockworkFuture<List<DataItem>> future);
    }

    /**
     * Callback for {@link DataManager#deleteDataItemAsync}.
     *
     * @see {@link DataManager#deleteDataItemAsync}.
     */
    public interface DeleteDataItemCallback {
        /**
         * The future carries the item returned by the service's delete call.
         */
        void onDeleteDataItemComplete(ClockworkFuture<DataItem> future);
    }

    public DataManager(String packageName, ClockworkServiceBindHelper bindHelper) {
        mPackageName = packageName;
        mBindHelper = bindHelper;
    }

    /**
     * Sets a data item.
     *
     * @param dataItem The data item to set.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     * @see {@link #setDataItemAsync}.
     * @see {@link DataItem}.
     */
    public void setDataItem(final DataItem dataItem) throws RemoteException, ClockworkException {
        try {
            // The acquire and the call sit inside the same try, so a failure in either reaches the
            // finally block.
            mBindHelper.acquireClockworkService().setDataItem(mPackageName, dataItem);
        } catch (InterruptedException e) {
            // Interruption is reported as RemoteException, so callers handle a single failure type
            // for both connection loss and interruption.
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            // Runs on every path, including when the service call throws a RemoteException or
            // ClockworkException.
            mBindHelper.releaseClockworkService();
        }
    }

    /**
     * Asynchronously sets a data item.
     * <p>This is identical to {@link #setDataItem}, except:
     * <ul>
     * <li>it returns a future that provides success or failure information,
     * <li>it does so asynchronously, and
     * <li>it allows an optional callback to execute when the data item has been set.
     * </ul>
     *
     * @param dataItem A data item to set.
     * @param callback Optional callback to execute when the operation has completed.
     * @return A {@link ClockworkFuture} that completes when the data item has been set,
     *     or throws either a {@link RemoteException} if communication fails
     *     or a subclass of {@link ClockworkException} if another error occurs.
     * @see {@link #setDataItem}.
     * @see {@link DataItem}.
     */
    public ClockworkFuture<Void> setDataItemAsync(final DataItem dataItem,
            SetDataItemCallback callback) {
        // AsyncTask requires execute() to be called on the main thread, so this method must be
        // called there too. The task is its own future and is returned before the work runs.
        SetDataItemFutureTask task = new SetDataItemFutureTask(dataItem, callback);
        task.execute();
        return task;
    }

    /**
     * Gets a data item.
     *
     * @param dataItemName The name of the data item to get.
     * @return The requested data item.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     * @see {@link #getDataItemAsync}.
     * @see {@link DataItem}.
     */
    public DataItem getDataItem(final String dataItemName) throws RemoteException, ClockworkException {
        try {
            // The item from the service is returned as is.
            return mBindHelper.acquireClockworkService().getDataItem(mPackageName, dataItemName);
        } catch (InterruptedException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }

    /**
     * Asynchronously gets a data item.
     * <p>This is identical to {@link #getDataItem}, except:
     * <ul>
     * <li>it returns a future that provides the data item,
     * <li>it does so asynchronously, and
     * <li>it allows an optional callback to execute when the data is available.
     * </ul>
     *
     * @param dataItemName The name of the data item to get.
     * @param callback The callback to execute when the data is available.
     * @return A {@link ClockworkFuture} that returns the {@link DataItem} with the given name,
     *     or throws either {@link RemoteException} if communication fails
     *     or a subclass of {@link ClockworkException} if another error occurs.
     * @see {@link #getDataItem}.
     * @see {@link DataItem}.
     */
    public ClockworkFuture<DataItem> getDataItemAsync(final String dataItemName,
            GetDataItemCallback callback) {
        // Returned immediately; the callback may be null, and getResult() on the future blocks
        // until the item is available.
        GetDataItemFutureTask task = new GetDataItemFutureTask(dataItemName, callback);
        task.execute();
        return task;
    }

    /**
     * Returns the data items sharing a tag.
     *
     * @param dataTag The tag used to identify a set of data items.
     * @return An iterable of all data items sharing the given tag.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     * @see {@link #setDataItem}.
     * @see {@link ClockworkFuture}.
     * @see {@link DataItem}.
     */
    public Iterable<DataItem> getDataItemsByTag(final String dataTag)
            throws RemoteException, ClockworkException {
        try {
            // Same acquire, call and release pattern as setDataItem.
            return mBindHelper.acquireClockworkService().getDataItemsByTag(
                    mPackageName, dataTag, null);
        } catch (InterruptedException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }

    /**
     * Asynchronously retrieves the data items associated with this application.
     * <p>This is identical to {@link #getDataItemsByTag}, except:
     *
     * <ul>
     * <li>It does so asynchronously,</li>
     * <li>it returns a {@link ClockworkFuture} so operations can be cancelled,</li>
     * <li>it allows the user to specify an optional callback.</li>
     * <li>it searches based only on the currently-running application.
     * </ul>
     *
     * @param callback The callback to execute when the data is available.
     * @return A {@link ClockworkFuture} that returns a list of {@link DataItem}.
     *     The future throws either {@link RemoteException} if communication fails
     *     or a subclass of {@link ClockworkException} if another error occurs.
     *
     * @see {@link #getDataItemsByTag}.
     * @see {@link #setDataItem}.
     * @see {@link ClockworkFuture}.
     * @see {@link DataItem}.
     */
    public ClockworkFuture<List<DataItem>> getDataItemsAsync(GetDataItemsCallback callback) {
        // This task lists every item for this package through getDataItems; no tag is passed.
        GetDataItemsFutureTask task = new GetDataItemsFutureTask(callback);
        task.execute();
        return task;
    }

    /**
     * Deletes a data item.
     *
     * @param dataItemName The name of the data item to delete.
     * @throws {@link RemoteException} or subclass thereof if communication fails.
     * @throws {@link ClockworkException} or subclass thereof if another error occurs.
     * @see {@link #deleteDataItemAsync}.
     */
    public DataItem deleteDataItem(final String dataItemName) throws RemoteException, ClockworkException {
        try {
            // The deleted item from the service is handed back to the caller.
            return mBindHelper.acquireClockworkService().deleteDataItem(mPackageName, dataItemName);
        } catch (InterruptedException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }

    /**
     * Deletes a data item asynchronously.
     * <p>This is identical to {@link #deleteDataItem}, except:
     * <ul>
     * <li>it does so asynchronously,
     * <li>it allows an optional callback to execute when the data item has been deleted.
     * </ul>
     *
     * @param dataItemName The name of the data item to delete.
     * @param callback An optional callback to execute when the deletion is complete.
     * @return A {@link ClockworkFuture} that returns the deleted data item,
     *     or throws either a {@link RemoteException} if communication fails
     *     or a subclass of {@link ClockworkException} if another error occurs.
     * @see {@link #deleteDataItem}.
     */
    public ClockworkFuture<DataItem> deleteDataItemAsync(final String dataItemName,
            DeleteDataItemCallback callback) {
        // The result is the item returned by the delete, as in deleteDataItem.
        DeleteDataItemFutureTask task = new DeleteDataItemFutureTask(dataItemName, callback);
        task.execute();
        return task;
    }

    /** Helper class to get a data item asynchronously. */
    class GetDataItemFutureTask extends FutureAsyncTask<Void, Void, DataItem> {
        /**
         * Runs doWork on a background thread and reports through the callback on the main thread.
         */
        private final String mDataItemName;
        private final GetDataItemCallback mCallback;

        GetDataItemFutureTask(String dataItemName, GetDataItemCallback callback) {
            mDataItemName = dataItemName;
            mCallback = callback;
        }

        @Override
        public DataItem doWork() throws InterruptedException, RemoteException, ClockworkException {
            // InterruptedException is not mapped here; FutureAsyncTask.doInBackground handles it
            // and restores the interrupt flag.
            try {
                return mBindHelper.acquireClockworkService().getDataItem(
                        mPackageName, mDataItemName);
            } finally {
                mBindHelper.releaseClockworkService();
            }
        }

        @Override
        public void onPostExecute(DataItem result) {
            // Stored before the callback runs, so getResult() inside the callback returns it
            // without calling get().
            mResult = result;
            // The callback is optional; the future alone still gives the result.
            if (mCallback != null) {
                mCallback.onGetDataItemComplete(this);
            }
        }
    }

    /** Helper class to get data items asynchronously. */
    class GetDataItemsFutureTask extends FutureAsyncTask<Void, Void, List<DataItem>> {
        /**
         * May be null, in which case the result is only available through the future.
         */
        private final GetDataItemsCallback mCallback;

        GetDataItemsFutureTask(GetDataItemsCallback callback) {
            mCallback = callback;
        }

        @Override
        public List<DataItem> doWork() throws InterruptedException, RemoteException, ClockworkException {
            try {
                // Copied so that iteration over the service's result finishes before the service
                // is released, and the future can expose a List.
                ArrayList<DataItem> list = new ArrayList<DataItem>();
                for (DataItem item : mBindHelper.acquireClockworkService().getDataItems(
                        mPackageName, null)) {
                    list.add(item);
                }
                return list;
            } finally {
                mBindHelper.releaseClockworkService();
            }
        }

        @Override
        public void onPostExecute(List<DataItem> result) {
            mResult = result;
            if (mCallback != null) {
                mCallback.onGetDataItemsComplete(this);
            }
        }
    }

    /** Helper class to set a data item asynchronously. */
    class SetDataItemFutureTask extends FutureAsyncTask<Void, Void, Void> {
        private final DataItem mDataItem;
        private final SetDataItemCallback mCallback;

        SetDataItemFutureTask(DataItem dataItem, SetDataItemCallback callback) {
            mDataItem = dataItem;
            mCallback = callback;
        }

        @Override
        public Void doWork() throws InterruptedException, RemoteException, ClockworkException {
            try {
                // Nothing is returned by the set call; success means no exception was thrown.
                mBindHelper.acquireClockworkService().setDataItem(mPackageName, mDataItem);
            } finally {
                mBindHelper.releaseClockworkService();
            }
            // The result is always null here, so getResult() falls through to get(), which returns
            // right away once the task is done.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Always null; kept so that all tasks follow the same order: store the result, then
            // call back.
            mResult = result;
            if (mCallback != null) {
                mCallback.onSetDataItemComplete(this);
            }
        }
    }

    /** Helper class to delete a data item asynchronously. */
    class DeleteDataItemFutureTask extends FutureAsyncTask<Void, Void, DataItem> {
        private final String mDataItemName;
        private final DeleteDataItemCallback mCallback;

        DeleteDataItemFutureTask(String dataItemName, DeleteDataItemCallback callback) {
            mDataItemName = dataItemName;
            mCallback = callback;
        }

        @Override
        public DataItem doWork()
                throws InterruptedException, RemoteException, ClockworkException {
            try {
                // The service's returned item becomes the future's result.
                return mBindHelper.acquireClockworkService().deleteDataItem(
                        mPackageName, mDataItemName);
            } finally {
                mBindHelper.releaseClockworkService();
            }
        }

        @Override
        public void onPostExecute(DataItem result) {
            // Set before the callback so the callback sees the deleted item through getResult().
            mResult = result;
            if (mCallback != null) {
                mCallback.onDeleteDataItemComplete(this);
            }
        }
    }
}
