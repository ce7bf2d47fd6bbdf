/*
 * Turns changes to the "incoming_call" data item into call UI actions. A change with command
 * "start_call" launches PhoneActivity as a new task, carrying the caller number and the call start
 * time. A change with "update_call_info" rebroadcasts the item's bundle. Deleting the item
 * broadcasts an end-call intent. Every action goes through mContext, and the other callbacks do
 * nothing.
 */
package com.google.android.clockwork.home.incomingcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;

import java.util.Set;

/**
 * Listens for incoming call's DataItems being added / deleted.
 */
public class PhoneStateListener implements ClockworkListener{

    private final Context mContext;

    public PhoneStateListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClockworkReady() {
    }

    @Override
    public void onDataItemChanged(DataItem dataItem) {
        BundleDataItem dataMap = BundleDataItem.fromDataItem(dataItem);

        if (Log.isLoggable("PhoneStateListener", Log.DEBUG)) {
            Log.d("PhoneStateListener", "onDataItemChanged: " + dataItem + " for " + mContext.getPackageName());
        }
        // Items with any other name are only logged, although dataMap is built for them first.
        if (dataItem.getName().equals("incoming_call")) {
            // This check guards both commands, so an item without "call_time_ms" is dropped even
            // for "update_call_info".
            if (!dataMap.getData().containsKey("call_time_ms")) {
                // We should never get here, but just in case.
                Log.w("PhoneStateListener", "Companion didn't send call start time. DataItem: " + dataItem);
                return;
            }

            String command = dataMap.getData().getString("command");
            // Comparing the constant first keeps a missing command (null) from throwing; it
            // matches neither branch and is ignored.
            if ("start_call".equals(command)) {
                Intent phoneActivity = new Intent(mContext, PhoneActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not
                // an Activity.
                phoneActivity.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (dataMap.getData().containsKey("phoneNumber")) {
                    phoneActivity.putExtra("phoneNumber",
                            dataMap.getData().getString("phoneNumber"));
                }
                // The default of 0 is never used here, since the key's presence was checked above.
                phoneActivity
                        .putExtra(
                                "call_time_ms",
                                dataMap.getData()
                                        .getLong("call_time_ms", 0));
                mContext.startActivity(phoneActivity);
            } else if ("update_call_info".equals(command)) {
                sendBroadcast("com.google.android.clockwork.companion.incomingcall.UpdateCallInfo",
                        dataMap.getData());
            }
        }
    }

    /**
     * The bundle's entries become extras on an action-only intent, so receivers read the same keys
     * as the data item; a null bundle sends the bare action.
     */
    private void sendBroadcast(String action, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (data != null) {
            intent.putExtras(data);
        }
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDataItemDeleted(String name, Set<String> tags) {
        if (Log.isLoggable("PhoneStateListener", Log.DEBUG)) {
            Log.d("PhoneStateListener", "onDataItemDeleted: " + name + " for " + mContext.getPackageName());
        }

        // Only the name is tested; the tags are ignored.
        if ("incoming_call".equals(name)) {
            // Broadcast an {@code EndCall} intent so the call UI can shut itself down.
            Bundle data = new Bundle();
            data.putString("command", "end_call");
            sendBroadcast("com.google.android.clockwork.companion.incomingcall.EndCall", data);
        }
    }

    @Override
    public void onRpcReceived(int requestId, byte[] data) {
        // We don't care
    }

    @Override
    public void onPeerConnected(Node peer) {
        // We don't care.
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        // We don't care.
    }
}
