package com.google.android.clockwork.node;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;

/**
 * Handles Intents sent by the system to the application related to Clockwork.
 *
 * This doesn't do anything but redirect them to the Clockwork component.
 *
 */
public class ClockworkIntentReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("ClockworkIntentReceiver", Log.DEBUG)) {
            Log.d("ClockworkIntentReceiver", "onReceive: " + intent);
        }

        // Retargets the received intent, extras included, at the Clockwork component.
        // startWakefulService holds a wake lock until that service completes the wakeful intent.
        intent.setComponent(ClockworkClient.CLOCKWORK_COMPONENT);
        startWakefulService(context, intent);
    }
}
