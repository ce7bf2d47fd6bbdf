package com.google.android.clockwork.node;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.clockwork.client.IClockworkListenerService;
import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.util.Dumpable;
import com.google.android.clockwork.util.IndentingPrintWriter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service which connects controllers who implement {@link IClockworkListenerService} with
 * the rest of the clockwork system.
 * <p>
 * Connection, RPC and data item events are queued per application and published to the
 * application's controller service, which is found and bound through the following
 * {@link Intent} action:
 * <pre>
 * &lt;intent-filter&gt;
 *   &lt;action android:name="com.google.android.clockwork.LISTEN" /&gt;
 * &lt;/intent-filter&gt;
 * </pre>
 */
public class ClockworkService extends Service {
  private static final String TAG = "ClockworkService";

  /**
   * Written in onCreate()/onDestroy() and read from listener threads in queueEventAndNotify().
   */
  private volatile EventHandler mEventHandler;
  private ConnectionListener mConnListener;
  private RpcServiceListener mRpcListener;
  private DataItemListener mDataItemListener;

  /**
   * A record is created on the first event for an AppKey and is never removed by this class.
   */
  private final Map<AppKey, PackageRecord> mPackageRecords = new ConcurrentHashMap<>();

  /**
   * Static and shared by all instances; onBind() returns null until setClockworkServiceStub() has
   * been called.
   */
  private static IClockworkService.Stub sBinder;

  @Override
  public void onCreate() {
    super.onCreate();

    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "onCreate");
    }

    // Binding state on each PackageRecord is changed only on this thread.
    HandlerThread eventHandlerThread = new HandlerThread(TAG);
    eventHandlerThread.start();
    mEventHandler = new EventHandler(eventHandlerThread.getLooper());

    // Controller listeners
    mDataItemListener = new AssetBufferedDataItemListener(new ClockworkServiceDataItemListener(),
        AssetService.getInstance());
    mRpcListener = new ClockworkServiceRpcListener();
    mConnListener = new ClockworkConnectionListener();
    DataService.getInstance().addDataItemListener(mDataItemListener);
    RpcService.getInstance().setListener(mRpcListener);
    NodeService.getInstance().addConnectionListener(mConnListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    NodeService.getInstance().removeConnectionListener(mConnListener);
    RpcService.getInstance().clearListener();
    DataService.getInstance().removeDataItemListener(mDataItemListener);

    mConnListener = null;
    mRpcListener = null;
    mDataItemListener = null;
    mEventHandler = null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "onBind: " + intent);
    }
    return sBinder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "onStartCommand: " + intent);
    }
    // A START_STICKY restart delivers a null intent, so the ready event goes out only for explicit
    // starts.
    if (intent != null) {
      // For backwards compatibility, we broadcast an onClockworkReady message to all package
      // record, if an intent was passed in.
      Log.d(TAG, "Calling onClockworkReady for backwards compatibility.");
      ClockworkServiceEvent event = ClockworkServiceEvent.createOnClockworkReadyEvent();
      for (AppKey appKey : getAllListenerServices()) {
        queueEventAndNotify(appKey, event);
      }
      // Releases the wake lock that ClockworkIntentReceiver took for this start.
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    return START_STICKY;
  }

  /**
   * Sets the binder stub service for calls coming over binder.
   */
  public static void setClockworkServiceStub(ClockworkServiceStub binder) {
    sBinder = binder;
  }

  /**
   * Adds an event to be published to the package, and notifies the event
   * handler to process the package record.
   *
   * @param appKey The identifier of the service application receiving the event
   * @param event The {@link ClockworkServiceEvent} to be published to the controller.
   */
  private void queueEventAndNotify(AppKey appKey, ClockworkServiceEvent event) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "queueEventAndBind: " + appKey.packageName + " " + event);
    }

    // The event is queued before BIND is posted so the handler finds it. Every call posts a BIND,
    // but each one drains the whole queue, so extra BINDs deliver nothing twice.
    PackageRecord packageRecord = getOrCreatePackageRecord(appKey);
    packageRecord.addEvent(event);

    Message msg = mEventHandler.obtainMessage(EventHandler.BIND);
    msg.obj = packageRecord;
    msg.sendToTarget();
  }

  private PackageRecord getOrCreatePackageRecord(AppKey appKey) {
    // Locking makes get-then-put atomic; otherwise two threads could each create a record and
    // events in the replaced one would never be sent.
    synchronized (mPackageRecords) {
      PackageRecord packageRecord = mPackageRecords.get(appKey);
      if (packageRecord == null) {
        packageRecord = new PackageRecord(appKey);
        mPackageRecords.put(appKey, packageRecord);
      }
      return packageRecord;
    }
  }

  private List<AppKey> getAllListenerServices() {
    PackageManager pm = getPackageManager();
    Intent intent = new Intent("com.google.android.clockwork.LISTEN");
    List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.GET_SERVICES);
    List<AppKey> allListenerServices = new ArrayList<AppKey>(resolveInfos.size());
    for (ResolveInfo resolveInfo : resolveInfos) {
      // A package declaring two LISTEN services is listed, and notified, once.
      AppKey appKey = AppKeyUtils.makeAppKey(this, resolveInfo.serviceInfo.packageName);
      if (!allListenerServices.contains(appKey)) {
        allListenerServices.add(appKey);
      }
    }
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "getAllListenerServices: count=" + allListenerServices.size());
    }
    return allListenerServices;
  }

  /**
   * Records the connection and service to the target package and provides a queue
   * of {@link ClockworkServiceEvent} to be published to the controller.
   * <p>
   * The PackageRecord life-cycle is: unbound -> bound, processing events -> unbound.
   * At any point in time, the queue of events may be added and the bound service may be
   * asynchronously disconnected (such as when the process is killed by the OS.)
   * <p>
   * The state is managed by the {@link EventHandler}.
   */
  private static class PackageRecord {
    public final AppKey appKey;

    /**
     * The queue of processing events to be published to the controller.
     * <p>
     * MUST synchronize on the instance to manipulate the queue.
     */
    private final ArrayDeque<ClockworkServiceEvent> mPendingEvents = new ArrayDeque<>();

    /**
     * The connection to the controller.
     */
    private PackageServiceConnection mConnection;

    /**
     * The bound service provided by the controller on the target package.
     * <p>
     * May be null even if the connection is non-null (when the connection hasn't yet been
     * established or when it has been disconnected.)
     */
    private IClockworkListenerService mService;

    public PackageRecord(AppKey appKey) {
      this.appKey = appKey;
    }

    public String getPackageName() {
      return appKey.packageName;
    }

    public Intent getBindIntent() {
      // We use implicit intents to bind controller services. The Intent-Filters declared in
      // the client's manifest defines which component is launched.
      return new Intent("com.google.android.clockwork.LISTEN")
          .setPackage(appKey.packageName);
    }

    public void setConnection(PackageServiceConnection connection) {
      if (mConnection != null) {
        throw new IllegalStateException("Connection already exists for: " + this);
      }
      mConnection = connection;
    }

    public PackageServiceConnection removeConnectionAndService() {
      // Returns the old connection, possibly null, for the caller to unbind.
      PackageServiceConnection connection = mConnection;
      mConnection = null;
      mService = null;
      // Connection must be unbound later.
      return connection;
    }

    public boolean isBound() {
      return mConnection != null;
    }

    public IClockworkListenerService getService() {
      return mService;
    }

    public void setService(IBinder binder) {
      // A second binder is accepted only after REMOVE_BINDER or removeConnectionAndService() has
      // cleared the first.
      if (mService != null) {
        throw new IllegalStateException("Service already exists for: " + this);
      }
      mService = IClockworkListenerService.Stub.asInterface(binder);
    }

    public void removeService() {
      // Service may be used later.
      mService = null;
    }

    public void addEvent(ClockworkServiceEvent event) {
      synchronized (mPendingEvents) {
        mPendingEvents.add(event);
      }
    }

    public ClockworkServiceEvent peekEvent() {
      synchronized (mPendingEvents) {
        return mPendingEvents.peek();
      }
    }

    public ClockworkServiceEvent removeEvent() {
      synchronized (mPendingEvents) {
        // Throws if the queue is empty; it is only called right after peekEvent() returned
        // non-null, and other threads only add.
        return mPendingEvents.remove();
      }
    }

    public void clearEvents() {
      synchronized (mPendingEvents) {
        mPendingEvents.clear();
      }
    }

    @Override
    public String toString() {
      return "PackageRecord[" + appKey.packageName + ": size=" + mPendingEvents.size() + "]";
    }
  }

  /**
   * Manages the binding and unbinding of {@link IClockworkListenerService}s and uses them to
   * publish events through the service.
   * <p>
   * The message queue uses the {@link PackageRecord} as the parameter for most operations; the
   * binder messages carry the {@link PackageServiceConnection} that sent them.
   */
  private class EventHandler extends Handler {
    /**
     * Message when a new event has been queued.
     */
    private static final int BIND = 1;

    /**
     * Message when the bound service for the target process becomes available. This message
     * only arrives after a {@link #BIND} message was sent for the given PackageRecord.
     * <p>
     * The data for the Message must contain a Bundle with the binder under key "binder".
     */
    private static final int PROCESS_BINDER = 2;

    /**
     * Message when the bound service for the target process becomes null unexpectedly (for
     * example because the process died.)
     */
    private static final int REMOVE_BINDER = 3;

    /**
     * Message to unbind the PackageRecord's connection.
     */
    private static final int UNBIND = 4;

    /**
     * Delay before the {@link #UNBIND} message is processed after events have been flushed.
     */
    private static final long UNBIND_DELAY_MS = 8000;

    public EventHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "handleMessage: " + msg);
      }

      PackageRecord packageRecord;
      if (msg.obj instanceof PackageServiceConnection) {
        // Binder messages carry the connection that sent them. One from a connection that has
        // since been unbound is stale, and its binder is not stored.
        PackageServiceConnection connection = (PackageServiceConnection) msg.obj;
        packageRecord = connection.mPackageRecord;
        if (packageRecord.mConnection != connection) {
          return;
        }
      } else {
        packageRecord = (PackageRecord) msg.obj;
      }
      // Any message for this record but a stale one cancels its pending UNBIND (matched by object
      // identity). Only a successful flush posts it again, so after REMOVE_BINDER the connection
      // stays until the next event.
      removeMessages(UNBIND, packageRecord);

      if (msg.what == BIND) {
        // New events have been posted.
        processPackageEvents(packageRecord);
      } else if (msg.what == PROCESS_BINDER) {
        // Obtained new binder. Store the binder and flush any posted events to that binder.
        packageRecord.setService(msg.getData().getBinder("binder"));
        processPackageEvents(packageRecord);
      } else if (msg.what == REMOVE_BINDER) {
        // Service has become unbound, so remove the associated binder.
        packageRecord.removeService();
      } else if (msg.what == UNBIND) {
        Log.d(TAG, "handleMessage: unbinding " + packageRecord.getPackageName());
        // New events may have arrived after a PROCESS_BINDER but it wasn't processed since
        // this message arrived earlier and is still in the queue. flush again to prevent this
        // race condition.
        flush(packageRecord);
        // With no binder, flush() publishes nothing and returns true; events left queued start a
        // new bind on their next BIND.
        unbindService(packageRecord.removeConnectionAndService());
      }
    }

    private void processPackageEvents(PackageRecord packageRecord) {
      // If we are connected to the package service, then flush all events, otherwise bind.
      if (ensureBindStarted(packageRecord)) {
        // flush() also returns true while the binder has not yet arrived, so the unbind timer
        // starts at bind time; PROCESS_BINDER cancels it and posts it again.
        if (flush(packageRecord)) {
          // Since the binding was initiated, post an unbind message to be processed
          // some time in the future.
          sendMessageDelayed(messageWithPackageRecordObj(packageRecord, UNBIND), UNBIND_DELAY_MS);
        } else {
          // flush failed, possibly because any outstanding connections were dropped. Unbind
          // if any, and request a bind for these events.
          unbindService(packageRecord.removeConnectionAndService());
          // The failed event stays at the head of the queue, so the rebind retries from it and
          // keeps the original order.
          messageWithPackageRecordObj(packageRecord, BIND).sendToTarget();
        }
      } else {
        // The bind failed, clear all events. Later notifications for events will cause
        // retries.
        packageRecord.clearEvents();
      }
    }

    /**
     * This method starts an asynchronous connection via bindService if the
     * PackageRecord isn't already bound to the process.
     *
     * @return {@code true} if the PackageRecord bind request has at least started and
     * {@code false} if the ClockworkService does not support this application and pending
     * events should be dropped.
     */
    private boolean ensureBindStarted(PackageRecord packageRecord) {
      if (packageRecord.isBound()) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "ensureBindStarted: hasConnection: " + packageRecord.getPackageName());
        }
        return true;
      }

      // Check the controller service is valid. It might have been removed.
      AppKey installedAppKey = AppKeyUtils.makeAppKey(ClockworkService.this,
          packageRecord.getPackageName());
      // The key is rebuilt from the installed package; if it no longer matches the record's key,
      // events are dropped.
      if (!packageRecord.appKey.equals(installedAppKey)) {
        Log.w(TAG, "ensureBindStarted: bind failed, app does not match record's app key: " +
            packageRecord.appKey + " != " + installedAppKey);
        return false;
      }

      PackageServiceConnection conn = new PackageServiceConnection(mEventHandler, packageRecord);
      boolean success = false;
      try {
        success = bindService(packageRecord.getBindIntent(), conn, Context.BIND_AUTO_CREATE);
      } catch (SecurityException e) {
        Log.w(TAG, "Permission denied connecting to " + packageRecord.getPackageName(), e);
      }
      if (success) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "ensureBindStarted: started: " + packageRecord.getPackageName());
        }
        // Stored only when bindService() returns true; on failure the unused connection is
        // discarded.
        packageRecord.setConnection(conn);
        return true;
      } else {
        Log.w(TAG, "ensureBindStarted: bind failed, app does not exist: "
            + packageRecord.getPackageName());
        return false;
      }
    }

    private boolean flush(PackageRecord packageRecord) {
      IClockworkListenerService service = packageRecord.getService();
      if (service != null) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "PackageRecord.flush: ready: " + packageRecord.getPackageName());
        }
      } else {
        // Not connected yet, it will be flushed when the service is available.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "PackageRecord.flush: No service available.");
        }
        return true;
      }

      // Events go out in FIFO order; the first failure stops the loop and leaves that event and
      // all later ones queued.
      for (ClockworkServiceEvent event = packageRecord.peekEvent(); event != null;
          event = packageRecord.peekEvent()) {
        // Peek-then-remove means an event that fails to publish is never lost from the queue.
        if (publishEvent(service, event)) {
          packageRecord.removeEvent();
          if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "PackageRecord.flush: published: " + packageRecord.getPackageName() +
                " " + event);
          }
        } else {
          return false;
        }
      }

      return true;
    }

    private boolean publishEvent(IClockworkListenerService service, ClockworkServiceEvent event) {
      try {
        event.publish(service);
        return true;
      } catch (RemoteException e) {
        // Process may have died; the event stays queued.
        Log.d(TAG, "publishEvent: Failure from remote exception: " + event, e);
        return false;
      }
    }

    private Message messageWithPackageRecordObj(PackageRecord packageRecord, int what) {
      Message msg = obtainMessage(what);
      msg.obj = packageRecord;
      return msg;
    }
  }

  /**
   * For each application package, there is only one PackageService connection managed on the
   * ClockworkService. The ServiceConnection is used to pass messages to the EventHandler.
   */
  private static class PackageServiceConnection implements ServiceConnection {
    private PackageRecord mPackageRecord;
    private EventHandler mHandler;

    PackageServiceConnection(EventHandler handler, PackageRecord packageRecord) {
      mHandler = handler;
      mPackageRecord = packageRecord;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onServiceConnected: " + mPackageRecord);
      }
      Message msg = mHandler.obtainMessage(EventHandler.PROCESS_BINDER, this);
      // The key must match the getBinder("binder") lookup in handleMessage().
      msg.getData().putBinder("binder", service);
      msg.sendToTarget();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onServiceDisconnected: " + mPackageRecord);
      }
      mHandler.obtainMessage(EventHandler.REMOVE_BINDER, this).sendToTarget();
    }
  }

  private class ClockworkConnectionListener implements ConnectionListener {
    @Override
    public void onPeerConnected(Connect node) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onPeerConnected: " + node.nodeId);
      }
      ClockworkServiceEvent event = ClockworkServiceEvent.createPeerConnectedEvent(node);
      for (AppKey appKey : getAllListenerServices()) {
        queueEventAndNotify(appKey, event);
      }
    }

    @Override
    public void onPeerDisconnected(Connect node) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onPeerDisonnected: " + node.nodeId);
      }
      ClockworkServiceEvent event = ClockworkServiceEvent.createPeerDisconnectedEvent(node);
      for (AppKey appKey : getAllListenerServices()) {
        queueEventAndNotify(appKey, event);
      }
    }
  }

  private class ClockworkServiceRpcListener implements RpcServiceListener {
    @Override
    public void onRpcReceived(int requestId, AppKey appKey, byte[] data) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onRpcReceived: " + appKey + " " + requestId);
      }

      queueEventAndNotify(appKey, ClockworkServiceEvent.createRpcReceivedEvent(requestId, data));
    }
  }

  private class ClockworkServiceDataItemListener implements DataItemListener {
    @Override
    public void onDataItemChanged(DataItemRecord dataItemRecord, boolean fromNetwork) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onDataItemChanged: " + dataItemRecord.appKey.packageName
            + " " + dataItemRecord.dataItem.getName());
      }

      queueEventAndNotify(dataItemRecord.appKey,
          dataItemRecord.isDeleted ?
          ClockworkServiceEvent.createDataItemDeletedEvent(dataItemRecord.dataItem)
          : ClockworkServiceEvent.createDataItemChangedEvent(dataItemRecord.dataItem));
    }
  }

  private static Map<String, Dumpable> sDumpables = new HashMap<>();

  @Override
  protected void dump(FileDescriptor fd, PrintWriter out, String[] args) {
    boolean isVerbose = false;

    try {
      String filter = null;
      for (String arg : args) {
        // Any argument other than "verbose" or "-v" (either case) becomes the filter; the last one
        // wins.
        if ("verbose".equalsIgnoreCase(arg) || "-v".equalsIgnoreCase(arg)) {
          isVerbose = true;
        } else {
          filter = arg;
        }
      }
      if (filter != null) {
        filter = filter.toLowerCase();
      }

      dumpAll(new IndentingPrintWriter(out, "  "), isVerbose, filter);
    } catch (Throwable e) {
      Log.e(TAG, "caught exception while dumping", e);
      out.println("caught exception while dumping" + e.getMessage());
    }
  }

  /**
   * Writes the state of the registered Dumpables whose class name contains {@code filter}
   * (lower case), or of all of them when it is null.
   */
  public static void dumpAll(IndentingPrintWriter ipw, boolean isVerbose, String filter) {
    for (Map.Entry<String, Dumpable> entry : sDumpables.entrySet()) {
      String lcClassName = entry.getKey().toLowerCase();
      // Matching is a case-insensitive substring test on the registered class name.
      if (filter == null || lcClassName.contains(filter)) {
        ipw.println("#####################################");
        ipw.println(entry.getKey());
        entry.getValue().dumpState(ipw, isVerbose);
        ipw.println();
      }
    }
    ipw.flush();
  }

  public static void addDumpable(Dumpable dumpable) {
    // Keyed by simple class name, so a later dumpable of the same class replaces the earlier one.
    sDumpables.put(dumpable.getClass().getSimpleName(), dumpable);
  }

}
