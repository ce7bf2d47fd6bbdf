/*
 * Binder service through which apps post and cancel notifications straight into StreamManager,
 * without going through the platform listener. Only binds with the side-channel action get a
 * binder; any other action gets null. Each call first checks that the calling uid owns the named
 * package. It then clears the calling identity while StreamManager runs and restores it in a
 * finally block, so an exception cannot leave it cleared.
 */
package com.google.android.clockwork.stream;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.preview.support.v4.app.INotificationSideChannel;
import android.util.Log;

/**
 * Service allowing an app to directly post notifications without a NotificationListener.
 */
public class NotificationSideChannelService extends Service {

    private static final String TAG = "NotifSideChannelService";
    private StreamManager mStreamManager;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCreate");
        }

        mStreamManager = StreamManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if ("android.support.app.notification.BIND_SIDE_CHANNEL".equals(intent.getAction())) {
            return new NotificationSideChannel();
        }
        return null;
    }

    /**
     * Binder methods run on binder threads, so they reach StreamManager at the same time as the
     * collector service's handler thread; StreamManager guards its state with its own locks.
     */
    private class NotificationSideChannel extends INotificationSideChannel.Stub {

        @Override
        public void notify(String packageName, int id, String tag, Notification notification)
                throws RemoteException {
            // The uid must be read before clearCallingIdentity, because afterwards
            // Binder.getCallingUid reports this process instead of the caller.
            checkPermission(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("notify for %s %d %s", packageName, id, tag));
                }
                // StreamManager stamps the item with the current time as its post time.
                mStreamManager.onNotificationPostedDirect(packageName, tag, id, notification);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }

        @Override
        public void cancel(String packageName, int id, String tag) throws RemoteException {
            checkPermission(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("cancel for %s %d %s", packageName, id, tag));
                }
                mStreamManager.onNotificationCancelDirect(packageName, tag, id);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }

        @Override
        public void cancelAll(String packageName) {
            checkPermission(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "cancel all for " + packageName);
                }
                // Removes every stream item whose id has this package name, in one change event.
                mStreamManager.onNotificationCancelAllDirect(packageName);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }

        /**
         * Returns on the first package of the uid that matches packageName. Otherwise it throws
         * SecurityException, which aborts the binder call before any stream change.
         */
        private void checkPermission(int callingUid, String packageName) {
            for (String validPackage : getPackageManager().getPackagesForUid(callingUid)) {
                if (validPackage.equals(packageName)) {
                    return;
                }
            }
            throw new SecurityException("NotificationSideChannelService: Uid "
                    + callingUid + " is not authorized for package " + packageName);
        }
    }
}
