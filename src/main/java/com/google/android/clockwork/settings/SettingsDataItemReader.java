/*
 * Listens for settings data items and RPCs and turns them into service intents on this device.
 * Each data item change compares time zone, 24-hour flag and locale against the values last seen
 * and starts a service only for those that differ. The first item therefore applies time zone and
 * 24-hour mode, and also the locale when a language is present. Clock sync is a round trip:
 * sendGetCompanionTime sends command 1 with the local elapsed time, and a reply with command 2
 * reaches updateTime, which adds half the round trip to the companion time.
 */
package com.google.android.clockwork.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.node.ClockworkHostUtil;

import java.util.Locale;
import java.util.Set;

public class SettingsDataItemReader implements ClockworkListener {
    private Context mContext;
    private String mControllingNode = "the other guy";
    /**
     * The null values and -1 mean nothing has been seen yet, so the first comparison always counts
     * as a change.
     */
    private Locale mLastLocale = null;
    private Boolean mLast24Hour = null;
    private String mLastTz = null;
    /**
     * Set only in updateTime, so until a time reply arrives, every data item change sends another
     * time request.
     */
    private long mLastUpdateTime = -1;

    public SettingsDataItemReader(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDataItemChanged(DataItem dataItem) {
        BundleDataItem bundleDataItem = BundleDataItem.fromDataItem(dataItem);
        String tz = bundleDataItem.getData().getString("settings.TIME_ZONE");
        boolean is24Hour = bundleDataItem.getData().getBoolean("settings.IS_24_HOUR");
        if (this.mLastTz == null || !this.mLastTz.equals(tz)) {
            this.mContext.startService(SettingsIntents.getSetTimeZoneIntent(tz));
        }
        if (this.mLast24Hour == null || this.mLast24Hour.booleanValue() != is24Hour) {
            this.mContext.startService(SettingsIntents.getSetIs24HourIntent(is24Hour));
        }
        String lang = bundleDataItem.getData().getString("settings.locale.LANGUAGE");
        String country = bundleDataItem.getData().getString("settings.locale.COUNTRY", "");
        String variant = bundleDataItem.getData().getString("settings.locale.VARIANT", "");
        // The locale is applied only when a language is present; a missing country or variant is
        // empty.
        if (lang != null) {
            Locale locale = new Locale(lang, country, variant);
            Log.d("Clockwork.Settings", "got new locale " + locale);
            if (this.mLastLocale == null || !this.mLastLocale.equals(locale)) {
                Log.d("Clockwork.Settings", "starting locale service");
                this.mContext.startService(SettingsIntents.getSetLocaleIntent(locale));
            }
            this.mLastLocale = locale;
        }
        // Resync the clock with the companion at most once a day
        if (this.mLastUpdateTime == -1 || SystemClock.elapsedRealtime() - this.mLastUpdateTime > DateUtils.DAY_IN_MILLIS) {
            sendGetCompanionTime();
        }
        // Saved after the comparisons, so the next item is compared against this one.
        this.mLastTz = tz;
        this.mLast24Hour = Boolean.valueOf(is24Hour);
    }

    @Override
    public void onRpcReceived(int requestId, byte[] rpcData) {
        Bundle requestData = RpcUtil.toBundle(rpcData);
        // Bundle.getInt gives 0 for a missing key, so a request without a command is handled like
        // command 0 and triggers a time request.
        switch (requestData.getInt("settings.COMMAND")) {
            case 0:
                sendGetCompanionTime();
                return;
            case 1:
            default:
                return;
            case 2:
                updateTime(requestData);
                return;
        }
    }

    private void updateTime(Bundle requestData) {
        long companionTime = requestData.getLong("settings.COMPANION_TIME");
        long currentTime = SystemClock.elapsedRealtime();
        long homeTime = requestData.getLong("settings.HOME_TIME");
        // Half the round trip is taken as the one-way delay; if HOME_TIME is 1000 and the current
        // time is 1400, the delay is 200, so the new time is companionTime + 200.
        long oneWayDelay = (currentTime - homeTime) / 2;
        long newTime = companionTime + oneWayDelay;
        if (Log.isLoggable("Clockwork.Settings", Log.DEBUG)) {
            Log.d("Clockwork.Settings", "update time to " + newTime);
        }
        this.mLastUpdateTime = currentTime;
        // sentAtTime is read from the elapsed-realtime clock again, just before the intent is
        // built.
        this.mContext.startService(SettingsIntents.getSetTimeIntent(newTime, SystemClock.elapsedRealtime()));
    }

    private void sendGetCompanionTime() {
        if (Log.isLoggable("Clockwork.Settings", Log.DEBUG)) {
            Log.d("Clockwork.Settings", "sending request to get companion time with realtime " + SystemClock.elapsedRealtime());
        }
        Bundle b = new Bundle();
        b.putInt("settings.COMMAND", 1);
        // Elapsed realtime at send, which updateTime later reads back from the reply to measure
        // the round trip.
        b.putLong("settings.HOME_TIME", SystemClock.elapsedRealtime());
        sendRpc(b);
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    public void onDataItemDeleted(String dataItemName, Set<String> dataItemTags) {
    }

    public void onClockworkReady() {
    }

    private void sendRpc(Bundle b) {
        // Tags the bundle with the settings feature before sending.
        ClockworkHostUtil.setRpcFeatureTag(b, "settings");
        try {
            // Failures are only logged; no retry is made, and mLastUpdateTime stays unchanged, so
            // the next data item change tries again.
            Clockwork.getInstance().getClient(this.mContext).getRpcManager().sendRpc(this.mControllingNode, RpcUtil.toData(b));
        } catch (RemoteException e) {
            Log.w("Clockwork.Settings", "could not send rpc to writer", e);
        } catch (ClockworkException e) {
            Log.w("Clockwork.Settings", "could not send rpc to writer", e);
        }
    }
}
