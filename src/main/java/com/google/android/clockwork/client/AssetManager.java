/*
 * Fetches an asset's bytes from the Clockwork service, either blocking or in a background task,
 * and caches them on the Asset itself. Both paths skip the service when the asset already holds
 * data. Otherwise they acquire the service through the shared bind helper, request the bytes by
 * package name and digest, and store them with setData. Both paths release the helper in a finally
 * block, so its reference count stays balanced.
 */
package com.google.android.clockwork.client;

import android.os.RemoteException;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.node.IClockworkService;

/**
 * Used from client apps to get asset information from the node.
 */
public class AssetManager {
    private final String mPackageName;
    private final ClockworkServiceBindHelper mBindHelper;

    public interface GetBytesForAssetCallback {
        /**
         * Called when the bytes for an asset are available
         */
        public void onGetBytesForAssetComplete(ClockworkFuture<Asset> result);
    }

    public AssetManager(String packageName, ClockworkServiceBindHelper bindHelper) {
        mPackageName = packageName;
        mBindHelper = bindHelper;
    }

    /** Async call to retrieve the bytes for a given asset. */
    public ClockworkFuture<Asset> getBytesForAssetAsync(Asset asset, GetBytesForAssetCallback callback) {
        GetBytesForAssetFutureTask task = new GetBytesForAssetFutureTask(asset, callback);
        // The task is started before it is returned, so the caller gets a future for work that is
        // already under way.
        task.execute();
        return task;
    }

    /** Async call to get the bytes for an asset. */
    class GetBytesForAssetFutureTask extends FutureAsyncTask<Void, Void, Asset> {
        private final Asset mAsset;
        private final GetBytesForAssetCallback mCallback;

        GetBytesForAssetFutureTask(Asset asset, GetBytesForAssetCallback callback) {
            mAsset = asset;
            mCallback = callback;
        }

        @Override
        public Asset doWork() throws InterruptedException, RemoteException, ClockworkException {
            byte[] bytes = mAsset.getData();
            // Only a null data array triggers a service call; an empty array counts as already
            // loaded.
            if (bytes == null) {
                try {
                    IClockworkService clockwork = mBindHelper.acquireClockworkService();
                    bytes = clockwork.getBytesForAsset(mPackageName, mAsset.getDigest());
                    mAsset.setData(bytes);
                } finally {
                    // Runs even when acquire or the remote call throws, which balances the count
                    // that acquire raises before it tries to bind.
                    mBindHelper.releaseClockworkService();
                }
            }
            return mAsset;
        }

        @Override
        public void onPostExecute(Asset result) {
            // The result is stored before the callback runs, because the callback receives this
            // task itself as its future.
            mResult = result;
            if (mCallback != null) {
                mCallback.onGetBytesForAssetComplete(this);
            }
        }
    }

    /**
     * Blocking method to retrieve the bytes for an asset. Must not be called from the main thread.
     */
    public byte[] getBytesForAsset(Asset asset) throws RemoteException {
        byte[] bytes = asset.getData();
        if (bytes != null) {
            return bytes;
        }
        try {
            IClockworkService clockwork = mBindHelper.acquireClockworkService();
            bytes = clockwork.getBytesForAsset(mPackageName, asset.getDigest());
            asset.setData(bytes);
            return bytes;
        } catch (InterruptedException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } catch (ClockworkException e) {
            throw new RemoteException("Unable to connect to clockwork: " + e);
        } finally {
            mBindHelper.releaseClockworkService();
        }
    }
}
