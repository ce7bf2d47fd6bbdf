/*
 * Handles the call-state broadcasts that PhoneActivity registers for. It dispatches on the
 * "command" extra rather than the intent action: "end_call" finishes the activity,
 * "update_call_info" forwards the extras, and anything else is ignored.
 */
package com.google.android.clockwork.home.incomingcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    public PhoneStateBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("PhoneStateReceiver", Log.DEBUG)) {
            Log.d("PhoneStateReceiver", "onReceive with bundle: " + intent.getExtras());
        }
        // The cast holds because PhoneActivity registers this receiver, so its context is the one
        // passed in.
        PhoneActivity activity = (PhoneActivity) context;
        String command = intent.getExtras().getString("command", "");
        if (command.equals("end_call")) {
            activity.finish();
        } else if (command.equals("update_call_info")) {
            activity.updateCallInfo(intent.getExtras());
        }
    }
}
