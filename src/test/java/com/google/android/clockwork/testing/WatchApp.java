/*
 * Starts the real app under Robolectric over the TCP-to-TCP link. App writes a free loopback port
 * into the connection service's port property before the normal onCreate runs. linkPhone connects
 * a PhoneStandIn to that port and waits for the node service to see it, and stop undoes both.
 * idleUntil and blocking exist because binds and listener callbacks arrive on the main looper,
 * which advances only when the test thread idles it; a blocking call made on the test thread
 * itself would never return.
 */
package com.google.android.clockwork.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.google.android.clockwork.home.TestHomeApplication;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.node.NodeService;
import com.google.android.clockwork.phone.PhoneStandIn;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the program's own start in TCP-to-TCP mode. Tests declare
 * {@code @Config(application = WatchApp.App.class)}, call {@link #linkPhone} and, in @After,
 * {@link #stop}.
 */
public final class WatchApp {
    /**
     * Milliseconds of real time that each wait here allows before failing.
     */
    public static final long TIMEOUT = 5000;

    /** The app's start with the cw_tcp2tcp tag on: the watch listens on a free loopback port. */
    public static class App extends TestHomeApplication {
        private boolean mTerminated;

        @Override public void onCreate() {
            ShadowLog.setLoggable("cw_tcp2tcp", Log.VERBOSE);
            // The port must be in the property before super.onCreate runs; linkPhone later reads
            // the same property to connect.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(NetworkConnectionService.PORT_PROPERTY,
                        Integer.toString(free.getLocalPort()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }

        /** {@link #stop} terminates before it clears the statics; Robolectric's call is a no-op. */
        @Override public void onTerminate() {
            // The flag makes the real onTerminate run only once, whether stop or Robolectric calls
            // it first.
            if (!mTerminated) {
                mTerminated = true;
                super.onTerminate();
            }
        }
    }

    private WatchApp() {
    }

    /** Links a phone stand-in signed as this app and waits for it. */
    public static PhoneStandIn linkPhone(Application app) throws Exception {
        PhoneStandIn phone = new PhoneStandIn("phone");
        phone.setSignatureDigest(
                AppKeyUtils.makeAppKey(app, app.getPackageName()).signatureDigest);
        // Integer.getInteger returns null when the property is unset, and unboxing that null
        // throws, so App.onCreate must have run first.
        int port = Integer.getInteger(NetworkConnectionService.PORT_PROPERTY);
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            try {
                phone.connect("127.0.0.1", port);
                break;
            } catch (IOException e) {
                // Retries every 50 ms until TIMEOUT has passed, then fails with "cannot link".
                assertTrue("cannot link", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
        idleUntil(() -> !NodeService.getInstance().getConnectedNodes().isEmpty());
        return phone;
    }

    /** Runs the main looper (where binds and listener calls arrive) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs everything that is due now on the main looper; the sleep gives the other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs a blocking call off the main thread while the main looper runs. */
    public static <T> T blocking(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call runs on its own thread, so the test thread stays free to idle the main looper.
        // get then returns the result, or throws ExecutionException wrapping the call's failure.
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    /** Terminates the app, drops the link and clears what the boot set. */
    public static void stop(Application app, PhoneStandIn phone) throws Exception {
        // Terminates first, while the statics the app set are still in place.
        app.onTerminate();
        if (phone != null) {
            phone.close();
        }
        NetworkConnectionService.stop();
        // A listener call may still wait for a bind that arrives on the main looper.
        for (long end = System.currentTimeMillis() + TIMEOUT;
                System.currentTimeMillis() < end && WatchNode.sListenerService != null
                && !shadowOf((Looper) ReflectionHelpers.getField(WatchNode.sListenerService,
                        "mServiceLooper")).isIdle(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Cleared only after the connection service has stopped.
        System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        WatchNode.reset();
    }
}
