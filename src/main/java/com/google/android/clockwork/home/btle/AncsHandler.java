package com.google.android.clockwork.home.btle;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT32;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

import android.app.Notification;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Binder;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Subscribes to the notification source and data source of one service, requests attributes once
 * per new notification UID, and posts one notification per UID.
 */
public class AncsHandler {
  /**
   * Entries are only added, never removed, so each UID triggers at most one attribute request and
   * one posted notification for the life of this handler.
   */
  private Set<Integer> mNotificationIdsSeen = Sets.newHashSet();
  private Set<Integer> mNotificationIdsRendered = Sets.newHashSet();
  /** The packets so far of an attribute reply that is not complete yet. */
  private byte[] mPartialReply;

  private final Context mAppContext;
  private BluetoothGattService mAncsService;
  private NotificationManagerCompat mNotificationManager;
  private BtleService mBtleService;

  public static final UUID NOTIFICATION_SOURCE =
      UUID.fromString("9fbf120d-6301-42d9-8c58-25e699a21dbd");
  public static final UUID CONTROL_POINT_DATA_SOURCE =
      UUID.fromString("69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9");
  public static final UUID DATA_SOURCE =
      UUID.fromString("22eac6e9-24d6-4bb5-be44-b36ace7c7bfb");

  public AncsHandler(BtleService btleService, BluetoothGattService ancsService, Context context) {
    mBtleService = btleService;
    mAncsService = ancsService;
    mAppContext = context;

    mNotificationManager = NotificationManagerCompat.from(context);

    subscribeToCharacteristics();
  }

  // Debug logging is disabled.
  private void debugLog(String log) {}

  private void subscribeToCharacteristics() {
    for (BluetoothGattCharacteristic characteristic : mAncsService.getCharacteristics()) {
      if (characteristic.getUuid().equals(NOTIFICATION_SOURCE)
          || characteristic.getUuid().equals(DATA_SOURCE)) {
        // The control point is only written, so it is not subscribed.
        mBtleService.subscribeToCharacteristic(characteristic);
      }
    }
  }

  public static boolean isANCSCharacteristic(BluetoothGattCharacteristic characteristic) {
    UUID uuid = characteristic.getUuid();
    return uuid.equals(NOTIFICATION_SOURCE)
        || uuid.equals(CONTROL_POINT_DATA_SOURCE)
        || uuid.equals(DATA_SOURCE);
  }

  void handleNotification(BluetoothGattCharacteristic characteristic) {
    if (characteristic.getUuid().equals(NOTIFICATION_SOURCE)) {
      // The value must hold at least 8 bytes; for a shorter one getIntValue returns null and
      // unboxing throws.
      int notificationUID = characteristic.getIntValue(FORMAT_UINT32, 4);


      if (mNotificationIdsSeen.contains(notificationUID)) {
        // skip values we've already seen
        debugLog("Not writing to control point for notificationUID: " + notificationUID);
      } else {
        // new notification to get
        debugLog("Writing to control point for notificationUID: " + notificationUID);
        writeToControlPointDataSource(notificationUID);
        // The UID is marked seen only after the write is issued, so a throwing write is retried on
        // the next event for that UID.
        mNotificationIdsSeen.add(notificationUID);
      }
    } else if (characteristic.getUuid().equals(DATA_SOURCE)) {
      // A reply longer than one packet comes in several; the later ones carry only the rest of the
      // string, so they are joined to the first before it is parsed.
      if (mPartialReply != null) {
        byte[] rest = characteristic.getValue();
        byte[] reply = Arrays.copyOf(mPartialReply, mPartialReply.length + rest.length);
        System.arraycopy(rest, 0, reply, mPartialReply.length, rest.length);
        characteristic.setValue(reply);
        mPartialReply = null;
      }

      // Layout: byte 0 command, bytes 1-4 UID, byte 5 attribute id, bytes 6-7 length. The string
      // runs from byte 8 to the end of the value.
      int commandId = characteristic.getIntValue(FORMAT_UINT8, 0);

      int notificationUID = characteristic.getIntValue(FORMAT_UINT32, 1);
      int attribute1Id = characteristic.getIntValue(FORMAT_UINT8, 5);
      int attribute1Length = characteristic.getIntValue(FORMAT_UINT16, 6);
      if (characteristic.getValue().length < 8 + attribute1Length) {
        // The rest of the string comes in the next packets.
        mPartialReply = characteristic.getValue();
        return;
      }
      String attribute1 = characteristic.getStringValue(8);
      /* TODO: based on the attributeId, parse out strings, durations, images,
       * this would allow us to implement operation ids, e.g., "remove notification" */

      debugLog("commandId: " + commandId);
      debugLog("notificationUID: " + notificationUID);
      debugLog("attribute1Id: " + attribute1Id);
      debugLog("attribute1Length: " + attribute1Length);
      debugLog("attribute1: " + attribute1);

      if (!mNotificationIdsRendered.contains(notificationUID)) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
            .setContentTitle(attribute1)
            .setContentText(attribute1)
            .setSmallIcon(mAppContext.getApplicationInfo().icon);

        Notification notification = new WearableNotifications.Builder(builder)
            .setMinPriority()
            .build();

        // Post the notification with the calling identity cleared.
        final long idToken = Binder.clearCallingIdentity();
        try {
          // Every notification uses id 1, so each new one replaces the previous one.
          mNotificationManager.notify(1, notification);
        } finally {
          // Restored in finally so the caller's identity comes back even if notify throws.
          Binder.restoreCallingIdentity(idToken);
        }

        mNotificationIdsRendered.add(notificationUID);
      } else {
        Log.w("AncsHandler", "Already rendered this notificationUID: " + notificationUID);
      }
    }
  }

  public void writeToControlPointDataSource(final int notificationUID) {
    /* Write to CPDS to get notification attributes */

    final BluetoothGattCharacteristic controlPointDataSource =
        mAncsService.getCharacteristic(CONTROL_POINT_DATA_SOURCE);
    debugLog("control point data source service: " + controlPointDataSource.getService());

    Thread t = new Thread() {
      @Override
      public void run() {
        // Every request shares the one characteristic, so its value is set and written under its
        // lock; otherwise the next UID's value replaces this one before the write.
        synchronized (controlPointDataSource) {
          // setup the data values and trigger a write to CPDS
          Preconditions.checkState(controlPointDataSource.setValue(0x03E8, FORMAT_UINT16, 6));
          Preconditions.checkState(controlPointDataSource.setValue(0x03, FORMAT_UINT8, 5));
          Preconditions.checkState(
              controlPointDataSource.setValue(notificationUID, FORMAT_UINT32, 1));
          Preconditions.checkState(controlPointDataSource.setValue(0x00, FORMAT_UINT8, 0));
          mBtleService.writeCharacteristic(controlPointDataSource);
        }
      }
    };

    t.start();
  }
}
