/*
 * Collects notification events from the platform listener callbacks and from dismiss requests, and
 * moves all of them onto one background HandlerThread. StreamManager and the static collector
 * listeners are therefore called from a single thread, in arrival order. Each callback only posts
 * a Message, and ServiceHandler does the work. A delayed watchdog message is armed in onCreate and
 * cancelled when an event arrives or when the initial fetch finds notifications; if it fires, a
 * broadcast is sent. On the first listener bind, existing notifications are fetched after a short
 * delay.
 */
package com.google.android.clockwork.stream;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The service listening to notifications posted on the device. Every posted or removed
 * notification is handed to {@link StreamManager} and to the registered collector listeners.
 */
public class NotificationCollectorService extends NotificationListenerService {
    private static final String TAG = "NotifCollectorService";

    /**
     * Action recognised by onStartCommand; dismissNotification builds intents with it.
     */
    public static final String ACTION_DISMISS_NOTIFICATION =
            "com.google.android.clockwork.notification.DISMISS_NOTIFICATION";

    /**
     * Broadcast sent when the notification listener appears to be dead.
     */
    public static final String ACTION_DEAD_NOTIFICATION_LISTENER =
            "com.google.android.clockwork.DEAD_NOTIFICATION_LISTENER";

    /**
     * Extra keys written by dismissNotification and read back by handleDismissNotification, so
     * both sides must use the same constants.
     */
    static final String EXTRA_PACKAGE_NAME = "package_name";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_ID = "id";

    /**
     * Message codes dispatched by ServiceHandler.handleMessage; each value must be distinct.
     */
    private static final int MSG_ON_NOTIFICATION_POSTED = 1;
    private static final int MSG_ON_NOTIFICATION_REMOVED = 2;
    private static final int MSG_FETCH_INITIAL_NOTIFICATIONS = 3;
    private static final int MSG_DISMISS_NOTIFICATION = 4;

    /**
     * Message handled by sending {@link #ACTION_DEAD_NOTIFICATION_LISTENER} when no notification
     * event arrived in time.
     */
    private static final int MSG_DEAD_NOTIFICATION_LISTENER = 5;

    /**
     * Delay in milliseconds between the first listener bind and the initial fetch of existing
     * notifications.
     */
    private static final int WAIT_FOR_INITIAL_ONBIND = 1000;
    /**
     * Static, so shared by every instance of the service; it is iterated on the handler thread for
     * each posted or removed event.
     */
    private static final List<NotificationCollectorListener> sNotificationCollectorListeners =
            Lists.newArrayList();

    private StreamManager mStreamManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Handler mHandler;
    private Looper mLooper;
    /**
     * Set on the first listener bind, so the initial fetch is scheduled at most once per service
     * instance.
     */
    private boolean mFetchedInitial;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCreate");
        }
        mStreamManager = StreamManager.getInstance();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // A dedicated thread keeps StreamManager and listener work off the main thread; onDestroy
        // quits its looper.
        HandlerThread thread = new HandlerThread("NotificationCollectorService");
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new ServiceHandler(mLooper);

        // If we have a bound NotificationListener but do not receive a notification event
        // in time, send a message to the dead notification handler.
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(
                getPackageName())) {
            // Armed only when this package is an enabled notification listener; fires after 3000
            // ms unless a posted or removed event, or a non-empty initial fetch, removes it first.
            mHandler.sendEmptyMessageDelayed(MSG_DEAD_NOTIFICATION_LISTENER, 3000);
        }

    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the handler thread; any messages still queued are not
        // delivered.
        mLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // On the first bind as a notification listener, fetch the existing notifications
        // shortly afterwards.
        if (!mFetchedInitial &&
                intent.getAction().equals(SERVICE_INTERFACE)) {
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_INITIAL_NOTIFICATIONS,
                    WAIT_FOR_INITIAL_ONBIND);
            mFetchedInitial = true;
        }
        return super.onBind(intent);
    }

    @Override // NotificationListenerService
    public void onNotificationPosted(StatusBarNotification sbn) {
        // We have received a notification event, remove any outstanding wait for dead notification
        // listeners
        mHandler.removeMessages(MSG_DEAD_NOTIFICATION_LISTENER);
        // The notification travels as msg.obj, and ServiceHandler casts it back.
        mHandler.obtainMessage(MSG_ON_NOTIFICATION_POSTED, sbn).sendToTarget();
    }

    @Override // NotificationListenerService
    public void onNotificationRemoved(StatusBarNotification sbn) {
        mHandler.removeMessages(MSG_DEAD_NOTIFICATION_LISTENER);
        mHandler.obtainMessage(MSG_ON_NOTIFICATION_REMOVED, sbn).sendToTarget();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_DISMISS_NOTIFICATION.equals(action)) {
                // The whole intent is queued as msg.obj; its extras are read later, on the handler
                // thread.
                mHandler.obtainMessage(MSG_DISMISS_NOTIFICATION, intent).sendToTarget();
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted just to
        // redeliver a dismiss request.
        return START_NOT_STICKY;
    }

    /**
     * Entry point for other components to dismiss an item. It packs the item identity into an
     * intent and starts this service, so the dismissal happens asynchronously on the handler
     * thread after this call returns.
     */
    public static void dismissNotification(Context context, String packageName, String tag,
            int id) {
        Intent intent = new Intent(context, NotificationCollectorService.class)
                .setAction(ACTION_DISMISS_NOTIFICATION)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_ID, id);
        context.startService(intent);
    }

    private void handleDismissNotification(Bundle extras) {
        String packageName = extras.getString(EXTRA_PACKAGE_NAME);
        String tag = extras.getString(EXTRA_TAG);
        // getInt yields 0 when the extra is absent.
        int id = extras.getInt(EXTRA_ID);

        cancelNotificationCompat(packageName, tag, id);
    }

    /**
     * Looks the item up in StreamManager. A side-channel item was posted directly, so it fires
     * that notification's delete intent and removes the entry from the stream directly. Any other
     * id, including one not in the stream, goes to the platform cancelNotification, and the stream
     * entry goes away when the platform reports the removal through onNotificationRemoved.
     */
    private void cancelNotificationCompat(String packageName, String tag, int id) {
        StreamItem item = mStreamManager.getItemById(
                new StreamItemId(packageName, tag, id));
        if (item != null && NotificationCompat.getExtras(item.notification)
                .getBoolean("android.preview.support.useSideChannel")) {
            // Side channel notifications only get their dismiss methods called.
            if (item.notification.deleteIntent != null) {
                try {
                    item.notification.deleteIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // Not much we can do when the dismissal fails.
                }
            }
            // Runs whether or not the delete intent was sent, so the stream entry is always
            // dropped.
            mStreamManager.onNotificationCancelDirect(packageName, tag, id);
        } else {
            try {
                cancelNotification(packageName, tag, id);
            } catch (NullPointerException e) {
                Log.e(TAG, "NotificationListenerService.cancelNotification threw an internal "
                        + "NullPointerException. packageName:" + packageName
                        + " tag:" + tag + " id:" + id, e);
            }
        }
    }

    /**
     * Handles every message in sequence on mLooper, so StreamManager calls from this service never
     * overlap one another.
     */
    private class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_NOTIFICATION_POSTED:
                    // StreamManager is updated first, then each collector listener gets the same
                    // notification.
                    mStreamManager.onNotificationPosted((StatusBarNotification) msg.obj);
                    for (NotificationCollectorListener listener : sNotificationCollectorListeners) {
                        listener.onNotificationPosted((StatusBarNotification) msg.obj);
                    }
                    break;
                case MSG_ON_NOTIFICATION_REMOVED:
                    mStreamManager.onNotificationRemoved((StatusBarNotification) msg.obj);
                    for (NotificationCollectorListener listener : sNotificationCollectorListeners) {
                        listener.onNotificationRemoved((StatusBarNotification) msg.obj);
                    }
                    break;
                case MSG_FETCH_INITIAL_NOTIFICATIONS:
                    // Drops any other queued fetch so that only one fetch runs.
                    mHandler.removeMessages(MSG_FETCH_INITIAL_NOTIFICATIONS);
                    fetchExistingNotifications();
                    break;
                case MSG_DISMISS_NOTIFICATION:
                    handleDismissNotification(((Intent) msg.obj).getExtras());
                    break;
                case MSG_DEAD_NOTIFICATION_LISTENER:
                    // Sent as a system-wide Context broadcast, unlike the initial-fetch broadcast,
                    // which uses LocalBroadcastManager.
                    sendBroadcast(new Intent(ACTION_DEAD_NOTIFICATION_LISTENER));
                    break;
            }
        }
    }

    /**
     * Asks the NotificationService for any active notifications and pushes each through
     * StreamManager.
     */
    void fetchExistingNotifications() {
        // Runs on the handler thread. The watchdog is cancelled only when at least one active
        // notification came back, so with an empty list it stays armed. The fetched broadcast is
        // sent in every case.
        boolean hasNotifications = false;
        for (StatusBarNotification sbn : getActiveNotifications()) {
            hasNotifications = true;
            mStreamManager.onNotificationPosted(sbn);
        }
        if (hasNotifications) {
            mHandler.removeMessages(MSG_DEAD_NOTIFICATION_LISTENER);
        }
        mLocalBroadcastManager.sendBroadcast(
                new Intent("com.google.android.clockwork.INITIAL_NOTIFICATIONS_FETCHED"));
    }

}
