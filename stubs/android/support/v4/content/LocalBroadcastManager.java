// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager: in-process broadcasts delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    private final List<IntentFilter> mFilters = new ArrayList<IntentFilter>();
    private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** One instance per application context. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A call with a different application context replaces the instance and drops every
        // registered receiver; the support library keeps the first instance for the whole process.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new LocalBroadcastManager(appContext);
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mFilters.add(filter);
            mReceivers.add(receiver);
        }
    }

    /**
     * Posts the intent to every receiver whose filter matches it, in registration order, on the
     * main thread. Returns whether any receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (mReceivers) {
            String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
            for (int i = 0; i < mFilters.size(); i++) {
                if (mFilters.get(i).match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG) >= 0) {
                    matched.add(mReceivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    receiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
