/*
 * Builds the whole node stack when the process starts and exposes some of its pieces through
 * static getters. onCreate first makes the app a notification listener if it may, then creates the
 * host, the persistent local node, and the data, RPC, asset and node services. It connects each
 * service to its transport and registers all five message transports on one ClockworkTransport.
 * All this wiring comes before the transport is given to a connection service (TCP or emulator
 * sockets) or before the Bluetooth observer is registered. After that it starts the notification
 * bridger and registers feature listeners on the host, each under a string feature name, and
 * starts the Clockwork service. onTerminate stops the media receiver and the proxy.
 */
package com.google.android.clockwork.home;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.provider.Settings;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.emulator.EmulatorUtil;
import com.google.android.clockwork.experiments.ExperimentManager;
import com.google.android.clockwork.home.bugreport.BugReportListener;
import com.google.android.clockwork.home.incomingcall.PhoneStateListener;
import com.google.android.clockwork.home.mr1compat.TiltDetectorService;
import com.google.android.clockwork.home.proxy.ClockworkHomeProxyService;
import com.google.android.clockwork.home.proxy.HttpRequestTestThread;
import com.google.android.clockwork.home.stream.StreamVibrator;
import com.google.android.clockwork.home.stream.Typefaces;
import com.google.android.clockwork.mediacontrols.MediaControlReceiver;
import com.google.android.clockwork.node.AssetService;
import com.google.android.clockwork.node.AssetTransport;
import com.google.android.clockwork.node.ChannelService;
import com.google.android.clockwork.node.ClockworkHost;
import com.google.android.clockwork.node.ClockworkNode;
import com.google.android.clockwork.node.ClockworkService;
import com.google.android.clockwork.node.ClockworkServiceStub;
import com.google.android.clockwork.node.ClockworkTransport;
import com.google.android.clockwork.node.DataService;
import com.google.android.clockwork.node.DataTransport;
import com.google.android.clockwork.node.DbHelper;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.node.NodeService;
import com.google.android.clockwork.node.PersistentAssetStorage;
import com.google.android.clockwork.node.PersistentClockworkNode;
import com.google.android.clockwork.node.PersistentDataItemStorage;
import com.google.android.clockwork.node.RpcService;
import com.google.android.clockwork.node.RpcTransport;
import com.google.android.clockwork.node.logging.ClockworkLogger;
import com.google.android.clockwork.node.logging.NoOpSender;
import com.google.android.clockwork.settings.SettingsDataItemReader;
import com.google.android.clockwork.stream.NotificationCollectorService;
import com.google.android.clockwork.stream.StreamManager;
import com.google.android.clockwork.stream.bridger.NotificationBridger;
import com.google.android.clockwork.voicelatency.VoiceLatencySessionBuilder;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeApplication extends Application {

    /**
     * The static fields are assigned only in onCreate, so the getters return null before it runs.
     */
    private static ClockworkHomeProxyService sClockworkProxy;
    private static ClockworkTransport sClockworkTransport;
    private static RpcTransport sRpcTransport;
    private static AssetTransport sAssetTransport;
    private static DataTransport sDataItemTransport;
    private static ChannelService sChannelService;
    private static MediaControlReceiver sMediaReceiver;
    private static PhoneStateListener sPhoneStateListener;
    private static VoiceLatencySessionBuilder sVoiceLatencySessionBuilder;
    /**
     * Created only when the "cwtests" tag is verbose; otherwise it stays null.
     */
    private ScheduledExecutorService mHttpRequestExecutor;

    /**
     * Whether to connect two physical devices over TCP sockets rather than Bluetooth.
     * Enabled when the "cw_tcp2tcp" log tag is loggable at VERBOSE.  Note that the
     * network connection service is also used whenever inEmulator() is true.
     */
    private static boolean connectingDevicesTCPToTCP() {
        return Log.isLoggable("cw_tcp2tcp", Log.VERBOSE);
    }

    /** Whether to use a socket layer other than real Bluetooth. See connectingDevicesTCPToTCP. */
    private static boolean useNetworkConnectionService() {
        return connectingDevicesTCPToTCP() || EmulatorUtil.inEmulator();
    }

    /** If using NetworkConnectionService, whether this node should host. */
    private static boolean beServerWhenUsingNetworkConnectionService() {
        return connectingDevicesTCPToTCP();
    }

    @Override public void onCreate() {
        Log.d("ClockworkHome", "onCreate: " + getClass().getName());

        // StrictMode defaults are turned on for every build type except "user".
        if (!"user".equals(Build.TYPE)) {
            StrictMode.enableDefaults();
        }

        // Logging calls go to a sender that does nothing.
        ClockworkLogger.setInstance(new NoOpSender());

        // Runs before the node stack is built, so this app is already listed as a notification
        // listener when the stream and bridger start.
        writeNotificationListenerSetting();

        ClockworkHost clockworkHost = new ClockworkHost();
        // Registered as the shared instance that HomeActivity and the feature registrations below
        // use.
        ClockworkHost.setInstance(clockworkHost);

        // ClockworkNode
        ClockworkNode clockworkNode = new PersistentClockworkNode(this);
        // The node is started before its id is logged and before it is handed to the services and
        // transports below.
        clockworkNode.start();
        Log.d("ClockworkHome", "localNode=" + clockworkNode.getNodeId());

        ClockworkService.setClockworkServiceStub(new ClockworkServiceStub(this));

        // Data and assets
        DataService dataService = new DataService(new PersistentDataItemStorage(new DbHelper(this)));
        // Data items are kept in a database through DbHelper, and the service is published as the
        // shared instance before it starts.
        DataService.setInstance(dataService);
        dataService.start();

        RpcService rpcService = new RpcService();
        RpcService.setInstance(rpcService);
        PersistentAssetStorage assetStorage = new PersistentAssetStorage(this);
        AssetService assetService = new AssetService(assetStorage);
        AssetService.setInstance(assetService);
        sClockworkTransport = new ClockworkTransport(getApplicationContext());
        sChannelService = new ChannelService();
        sDataItemTransport = new DataTransport(this);
        sAssetTransport = new AssetTransport();
        sRpcTransport = new RpcTransport();
        NodeService nodeService = new NodeService();
        NodeService.setInstance(nodeService);
        nodeService.setLocalNode(clockworkNode);
        // Connects the services to the transports: data items can refer to assets, the data
        // transport needs the local node and data service, and RPC is wired both ways, with the
        // transport passing incoming calls to the service and the service sending through the
        // transport.
        dataService.setAssetService(assetService);
        sAssetTransport.setAssetService(assetService);
        sDataItemTransport.setClockworkNode(clockworkNode);
        sDataItemTransport.setDataItemService(dataService);
        sRpcTransport.addRpcReceiver(rpcService);
        rpcService.setRpcTransport(sRpcTransport);

        sClockworkTransport.setClockworkNode(clockworkNode);
        // ClockworkTransport carries messages for these five transports; each is registered once
        // here.
        sClockworkTransport.addMessageTransport(sChannelService);
        sClockworkTransport.addMessageTransport(sAssetTransport);
        sClockworkTransport.addMessageTransport(sDataItemTransport);
        sClockworkTransport.addMessageTransport(sRpcTransport);
        sClockworkTransport.addMessageTransport(nodeService);

        // These objects are added to the ClockworkService dump output.
        ClockworkService.addDumpable(sDataItemTransport);
        ClockworkService.addDumpable(dataService);
        ClockworkService.addDumpable(assetService);
        ClockworkService.addDumpable(sAssetTransport);
        ClockworkService.addDumpable(assetStorage);
        ClockworkService.addDumpable(sClockworkTransport);

        Typefaces.setInstanceFromContext(this);

        // Stream
        StreamManager sm = new StreamManager(this);
        // The stream manager uses the same local node, and StreamVibrator receives its stream
        // events, before it becomes the shared instance that HomeActivity reads.
        sm.setClockworkNode(clockworkNode);
        sm.addListener(new StreamVibrator(this));
        StreamManager.setInstance(sm);

        // ClockworkTransport connection service
        if (useNetworkConnectionService()) {
            NetworkConnectionService.start(this,
                                           beServerWhenUsingNetworkConnectionService(),
                                           sClockworkTransport,
                                           null);
        } else {
            BluetoothModeObserver.registerForUpdates(new BluetoothModeObserver(this));
        }

        // Started on every launch, whichever connection is chosen.
        startService(new Intent(this, TiltDetectorService.class));

        // Bridger
        NotificationBridger notificationBridger = new NotificationBridger(
                getApplicationContext(), Clockwork.getInstance().getClient(this));
        notificationBridger.setStreamManager(sm);
        // On this node the bridger does not act as a notification source; it is started and then
        // registered as the "bridger" feature listener.
        notificationBridger.setIsNotificationSource(false);
        NotificationBridger.setInstance(notificationBridger);
        notificationBridger.start();
        clockworkHost.addListenerForFeature("bridger", notificationBridger);

        // Media controls.
        sMediaReceiver = new MediaControlReceiver(this).start();
        // Each addListenerForFeature call ties one listener to a feature name on the shared host.
        clockworkHost.addListenerForFeature(
                "mediacontrols", sMediaReceiver);

        // Settings datastore.
        clockworkHost.addListenerForFeature(
                "settings", new SettingsDataItemReader(this));

        // Incoming call connection listener.
        sPhoneStateListener = new PhoneStateListener(this);
        clockworkHost.addListenerForFeature(
                "incomingcall", sPhoneStateListener);

        // Bug reporting
        clockworkHost.addListenerForFeature(
                "bugreport", new BugReportListener(this));

        // Experiments
        clockworkHost.addListenerForFeature(
                "experiment_manager", new ExperimentManager());

        // Proxy
        sClockworkProxy = new ClockworkHomeProxyService(Clockwork.getInstance().getClient(this));
        clockworkHost.addListenerForFeature(
                "clockwork_proxy", sClockworkProxy);

        // The intent's component is replaced with ClockworkClient.CLOCKWORK_COMPONENT before the
        // service is started.
        startService(
                new Intent(this, ClockworkService.class)
                .setComponent(ClockworkClient.CLOCKWORK_COMPONENT));

        // Voice latency
        sVoiceLatencySessionBuilder = new VoiceLatencySessionBuilder(2);

        // When the "cwtests" log tag is enabled, run HttpRequestTestThread every 2 seconds.
        if (Log.isLoggable("cwtests", Log.VERBOSE)) {
            mHttpRequestExecutor = new ScheduledThreadPoolExecutor(1);
            // Uses a single thread, starts at once, and waits 2 seconds after each run ends before
            // the next, so runs never overlap.
            mHttpRequestExecutor.scheduleWithFixedDelay(
                    new HttpRequestTestThread(), 0, 2, TimeUnit.SECONDS);
        }
    }

    @Override public void onTerminate() {
        // Releases the media receiver and stops the proxy service that onCreate created.
        sMediaReceiver.destroy();
        sClockworkProxy.stopProxyService();
    }

    public static ClockworkTransport getClockworkTransport() {
        return sClockworkTransport;
    }

    public static RpcTransport getRpcTransport() {
        return sRpcTransport;
    }

    public static VoiceLatencySessionBuilder getVoiceLatencySessionBuilder() {
        return sVoiceLatencySessionBuilder;
    }

    /**
     * Adds this app's NotificationCollectorService to the set of enabled notification
     * listeners, if the app is not a listener yet and holds the WRITE_SECURE_SETTINGS
     * permission.
     */
    private void writeNotificationListenerSetting() {
        Set<String> notificationListenerPkgs =
                NotificationManagerCompat.getEnabledListenerPackages(this);
        // Nothing is written if the package is already listed, so repeated launches do not add
        // duplicate entries.
        if (!notificationListenerPkgs.contains(getPackageName())) {
            PackageManager packageManager = getPackageManager();
            // Writing to secure settings needs WRITE_SECURE_SETTINGS; without it the code only
            // logs a warning.
            if (packageManager.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS,
                                               getPackageName())
                    == PackageManager.PERMISSION_DENIED) {
                Log.w("ClockworkHome", "not a notification listener, but we don't have perm to change it.");
            } else {
                String components =
                        Settings.Secure.getString(getContentResolver(),
                                                  "enabled_notification_listeners");
                ComponentName componentName = new ComponentName(this,
                                                                NotificationCollectorService.class);
                String listenerComponent = componentName.flattenToShortString();
                // The setting is a colon-separated list: a null or empty value becomes just this
                // component, and a value holding one entry becomes that entry, a colon, then this
                // app's short component name.
                if (components == null || components.length() == 0) {
                    components = listenerComponent;
                } else {
                    components = components + ":" + listenerComponent;
                }
                Settings.Secure.putString(getContentResolver(),
                                          "enabled_notification_listeners",
                                          components);
            }
        }
    }
}
