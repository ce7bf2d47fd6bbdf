/*
 * Starts the home application for a Robolectric test on a fresh WatchNode, attaches the host only
 * after the application's own start, and ends the application only while a DataService instance
 * still exists.
 */
package com.google.android.clockwork.home;

import android.util.Log;

import com.google.android.clockwork.node.DataService;
import com.google.android.clockwork.testing.WatchNode;

import org.robolectric.shadows.ShadowLog;

/**
 * HomeApplication as Robolectric starts it in tests (it takes "Test" + the manifest's class): what
 * an earlier test's app left in the statics is cleared first, and the host's part follows
 * onCreate. {@code -Dlauncher.tcp=true} switches TCP-to-TCP mode on, so the watch listens for the
 * phone.
 */
public class TestHomeApplication extends HomeApplication {
    @Override
    public void onCreate() {
        // Runs before super.onCreate so the application starts on cleared statics.
        WatchNode.reset();
        if (Boolean.getBoolean("launcher.tcp")) {
            ShadowLog.setLoggable("cw_tcp2tcp", Log.VERBOSE);
        }
        super.onCreate();
        // Runs after super.onCreate, so the host attaches to an application that has already
        // started.
        WatchNode.attachHost(this);
    }

    /** Robolectric ends each test's app here; a test's WatchNode.reset() may have done it already. */
    @Override
    public void onTerminate() {
        if (DataService.getInstance() != null) {
            super.onTerminate();
        }
    }
}
