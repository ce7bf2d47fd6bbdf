/*
 * Mirrors the phone's media state on the watch and sends taps back. Each data item change rebuilds
 * one notification from the item's bundle. Each action holds a broadcast PendingIntent to this
 * package, and its "command" extra is picked up by mCommandReceiver. sendCommand then forwards
 * that command as an RPC off the main thread. The notification is cleared when the item is
 * deleted, when the peer is lost, or on destroy. start must run before the actions have any
 * effect, and destroy only after start.
 */
package com.google.android.clockwork.mediacontrols;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.node.ClockworkHostUtil;

import java.util.Set;

/**
 * Shows the phone's media state (a data item of feature "mediacontrols": "title", "artist",
 * "playing") as a notification whose play/pause, next and previous actions go back to the phone as
 * "mediacontrols" RPCs with the "command" "play_pause", "next" or "previous".
 */
public class MediaControlReceiver implements ClockworkListener {
    private static final String TAG = "MediaControlReceiver";
    private static final String ACTION_COMMAND =
            "com.google.android.clockwork.mediacontrols.COMMAND";
    /**
     * One fixed id, so each change replaces the same notification and every cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x4d43;

    private final Context mContext;

    /**
     * Runs on the main thread and only hands the command on, since sending it may block.
     */
    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendCommand(intent.getStringExtra("command"));
        }
    };

    public MediaControlReceiver(Context context) {
        mContext = context;
    }

    /** Starts taking the notification's action taps. */
    public MediaControlReceiver start() {
        // Without this registration the notification's actions are still broadcast, but nothing
        // here handles them.
        mContext.registerReceiver(mCommandReceiver, new IntentFilter(ACTION_COMMAND));
        return this;
    }

    /** Undoes {@link #start} and removes the notification. */
    public void destroy() {
        // Throws IllegalArgumentException if start was never called, because the receiver would
        // not be registered.
        mContext.unregisterReceiver(mCommandReceiver);
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onClockworkReady() {
    }

    @Override
    public void onDataItemChanged(DataItem dataItem) {
        Bundle data = BundleDataItem.fromDataItem(dataItem).getData();
        // A bundle without "playing" reads as false, which gives the play icon and label.
        boolean playing = data.getBoolean("playing");
        // The whole notification is rebuilt on every change. The middle action always sends
        // "play_pause" whatever the state; only its icon and label follow "playing".
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("artist"))
                .addAction(android.R.drawable.ic_media_previous,
                        mContext.getString(R.string.media_previous), commandIntent("previous"))
                .addAction(playing ? android.R.drawable.ic_media_pause
                                : android.R.drawable.ic_media_play,
                        mContext.getString(playing ? R.string.media_pause : R.string.media_play),
                        commandIntent("play_pause"))
                .addAction(android.R.drawable.ic_media_next,
                        mContext.getString(R.string.media_next), commandIntent("next"))
                .build();
        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDataItemDeleted(String name, Set<String> tags) {
        // The item is gone, so no media state is left to show.
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onRpcReceived(int requestId, byte[] data) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        // Without the peer the actions cannot reach the phone, so the notification is removed.
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
    }

    private PendingIntent commandIntent(String command) {
        // setPackage keeps the broadcast inside this app, where mCommandReceiver listens.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching intent already issued.
        Intent intent = new Intent(ACTION_COMMAND)
                .setPackage(mContext.getPackageName())
                .putExtra("command", command);
        // One request code per command, so the three intents stay apart.
        return PendingIntent.getBroadcast(mContext, command.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendCommand(final String command) {
        // Runs on an AsyncTask so the client and binder calls stay off the main thread. Failures
        // are only logged, with no retry.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Bundle rpc = new Bundle();
                // Tags the RPC bundle with the "mediacontrols" feature, the same feature name the
                // data item uses.
                ClockworkHostUtil.setRpcFeatureTag(rpc, "mediacontrols");
                rpc.putString("command", command);
                try {
                    Clockwork.getInstance().getClient(mContext).getRpcManager()
                            .sendRpc("othernode", RpcUtil.toData(rpc));
                } catch (RemoteException e) {
                    Log.w(TAG, "Failed to send media command " + command, e);
                } catch (ClockworkException e) {
                    Log.w(TAG, "Failed to send media command " + command, e);
                }
                return null;
            }
        }.execute();
    }
}
