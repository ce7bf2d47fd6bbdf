/*
 * Holds the watch node that a test app's start wired, and exposes its parts to tests. boot runs
 * app.onCreate only when no DataService exists yet. It then copies the singletons and, by
 * reflection, the transports kept as HomeApplication statics and the storage objects inside the
 * services. attachHost plays the host side of binding: it builds ClockworkService,
 * ClockworkListenerService and HomeBackgroundService and registers their onBind binders with the
 * shadow application, so that bindService calls receive them. reset stops the service loopers,
 * closes the database, then clears the statics of the listed classes and of this class, so the
 * next boot starts the app again over the same storage.
 */
package com.google.android.clockwork.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkListenerService;
import com.google.android.clockwork.home.HomeApplication;
import com.google.android.clockwork.home.watchfaces.HomeBackgroundService;
import com.google.android.clockwork.node.AssetService;
import com.google.android.clockwork.node.AssetTransport;
import com.google.android.clockwork.node.ChannelService;
import com.google.android.clockwork.node.ClockworkHost;
import com.google.android.clockwork.node.ClockworkNode;
import com.google.android.clockwork.node.ClockworkService;
import com.google.android.clockwork.node.ClockworkTransport;
import com.google.android.clockwork.node.DataService;
import com.google.android.clockwork.node.DataTransport;
import com.google.android.clockwork.node.DbHelper;
import com.google.android.clockwork.node.NodeService;
import com.google.android.clockwork.node.PersistentAssetStorage;
import com.google.android.clockwork.node.PersistentDataItemStorage;
import com.google.android.clockwork.node.RpcService;
import com.google.android.clockwork.node.RpcTransport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Test helper: the node that the app's start wired, and the host's part of binding (the real
 * services' binders answer bindService). Call {@link #reset()} in @After.
 */
public final class WatchNode {
    /** Classes whose static state a boot sets once; reset() clears it. */
    private static final String[] SINGLETON_CLASSES = {
        "com.google.android.clockwork.node.ClockworkHost",
        "com.google.android.clockwork.node.DataService",
        "com.google.android.clockwork.node.AssetService",
        "com.google.android.clockwork.node.RpcService",
        "com.google.android.clockwork.node.NodeService",
        "com.google.android.clockwork.node.ClockworkService",
        "com.google.android.clockwork.node.logging.ClockworkLogger",
        "com.google.android.clockwork.client.ClockworkListenerService",
        "com.google.android.clockwork.stream.StreamManager",
        "com.google.android.clockwork.stream.bridger.NotificationBridger",
        "com.google.android.clockwork.home.HomeApplication",
        "com.google.android.clockwork.experiments.ExperimentManager",
    };

    /**
     * Every public static here is set by boot or attachHost and nulled by the last loop in reset,
     * which finds them because they are public.
     */
    public static ClockworkHost sClockworkHost;
    public static ClockworkNode sClockworkNode;
    public static DbHelper sDbHelper;
    public static DataService sDataService;
    public static RpcService sRpcService;
    public static PersistentAssetStorage sAssetStorage;
    public static AssetService sAssetService;
    public static ClockworkTransport sClockworkTransport;
    public static ChannelService sChannelService;
    public static DataTransport sDataItemTransport;
    public static AssetTransport sAssetTransport;
    public static RpcTransport sRpcTransport;
    public static NodeService sNodeService;
    /**
     * Kept as the controller so that reset can destroy the service through Robolectric's
     * lifecycle.
     */
    public static ServiceController<ClockworkService> sClockworkService;
    public static ClockworkListenerService sListenerService;
    public static HomeBackgroundService sHomeBackgroundService;

    private WatchNode() {
    }

    /**
     * Takes the node that the app's start (HomeApplication.onCreate, then the host's part in
     * TestHomeApplication) wired. After {@link #reset()} the app starts again over the same storage.
     */
    public static void boot(Application app) {
        try {
            // A null DataService means no start has run since the last reset. Otherwise the
            // existing node is taken as it is, so a second boot never runs onCreate twice.
            if (DataService.getInstance() == null) {
                app.onCreate();
            }
            sClockworkHost = ClockworkHost.getInstance();
            sDataService = DataService.getInstance();
            sRpcService = RpcService.getInstance();
            sAssetService = AssetService.getInstance();
            sNodeService = NodeService.getInstance();
            sClockworkNode = sNodeService.getLocalNode();
            // homeStatic reads a private static of HomeApplication by reflection.
            sClockworkTransport = (ClockworkTransport) homeStatic("sClockworkTransport");
            sChannelService = (ChannelService) homeStatic("sChannelService");
            sDataItemTransport = (DataTransport) homeStatic("sDataItemTransport");
            sAssetTransport = (AssetTransport) homeStatic("sAssetTransport");
            sRpcTransport = (RpcTransport) homeStatic("sRpcTransport");
            sAssetStorage = (PersistentAssetStorage) field(AssetService.class, "mAssetStorage")
                    .get(sAssetService);
            // Two reflective reads: the data service's item storage, then that storage's DbHelper,
            // which reset closes.
            sDbHelper = (DbHelper) field(PersistentDataItemStorage.class, "mDbHelper")
                    .get(field(DataService.class, "mDataItemStorage").get(sDataService));
        } catch (ReflectiveOperationException e) {
            // A missing field or failed access fails the test at boot.
            throw new AssertionError(e);
        }
    }

    private static Object homeStatic(String name) throws ReflectiveOperationException {
        return field(HomeApplication.class, name).get(null);
    }

    /**
     * The host's part, after the node is wired (by {@link #boot} or HomeApplication.onCreate):
     * creates the node services, answers bindService with their onBind binders and delivers the
     * start of ClockworkService.
     */
    public static void attachHost(Application app) {
        // The start intent carries the fixed client component, the same component that bindService
        // is answered for below.
        Intent start = new Intent(app, ClockworkService.class)
                .setComponent(ClockworkClient.CLOCKWORK_COMPONENT);
        ShadowApplication shadowApp = shadowOf(app);
        sClockworkService = Robolectric.buildService(ClockworkService.class, start).create();
        // Binds to the client component and receives ClockworkService's own binder, without going
        // through any system service.
        shadowApp.setComponentNameAndServiceForBindService(ClockworkClient.CLOCKWORK_COMPONENT,
                sClockworkService.get().onBind(
                        new Intent("com.google.android.clockwork.BIND")
                                .setComponent(ClockworkClient.CLOCKWORK_COMPONENT)));
        Intent listen = new Intent("com.google.android.clockwork.LISTEN")
                .setPackage(app.getPackageName());
        // The listen intent names only the app's package; the binder is registered for this exact
        // intent with the listener service's component.
        sListenerService = Robolectric.buildService(ClockworkListenerService.class, listen)
                .create().get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(listen,
                new ComponentName(app, ClockworkListenerService.class),
                sListenerService.onBind(listen));
        // Delivers the service's start with startId 1, after both binders are registered.
        sClockworkService.startCommand(0, 1);
        Intent style = new Intent(app, HomeBackgroundService.class)
                .setAction("com.google.android.clockwork.home.action.ACTION_BIND_STYLE_SERVICE");
        sHomeBackgroundService = Robolectric.buildService(HomeBackgroundService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(style,
                new ComponentName(app, HomeBackgroundService.class),
                sHomeBackgroundService.onBind(style));
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on c itself, not inherited ones;
        // setAccessible allows private fields to be read and set.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void stopLooper(Looper looper) throws InterruptedException {
        // quit followed by join waits for the looper's thread to end, so nothing runs on that
        // looper afterwards.
        looper.quit();
        looper.getThread().join();
    }

    /** Stops the node service and clears every static a boot set. */
    public static void reset() {
        try {
            // A null sClockworkService means attachHost never ran, so neither the service nor the
            // listener looper is touched.
            if (sClockworkService != null) {
                // The service's event thread must be idle before onDestroy clears its handler.
                stopLooper(((Handler) field(ClockworkService.class, "mEventHandler")
                        .get(sClockworkService.get())).getLooper());
                sClockworkService.destroy();
                // The listener service's looper is stopped after the destroy.
                stopLooper((Looper) field(ClockworkListenerService.class, "mServiceLooper")
                        .get(sListenerService));
            }
            if (sDbHelper != null) {
                sDbHelper.close();
            }
            for (String className : SINGLETON_CLASSES) {
                Class<?> c;
                try {
                    // Classes that are not on the test classpath are skipped.
                    c = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static fields are reset, since instance fields belong to objects that
                    // are dropped anyway.
                    if (!Modifier.isStatic(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Collections and maps are emptied rather than replaced, so final static
                    // registries keep their identity. Other non-final reference fields are nulled,
                    // while final references and primitives stay as they are; a static int
                    // counter, for example, keeps its value across tests.
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (!Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.set(null, null);
                    }
                }
            }
            // The client keeps the first Application it was given.
            field(Clockwork.class, "mClient").set(Clockwork.getInstance(), null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // This class's public statics are nulled last, after the services they point to have been
        // stopped. All of them are non-final, so set succeeds, while the private SINGLETON_CLASSES
        // is left alone.
        for (Field field : WatchNode.class.getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers())) {
                try {
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
