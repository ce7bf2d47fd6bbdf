/*
 * Reacts to the Gservices-changed broadcast by reading an experiment list and its separator from
 * Gservices settings, splitting the list, and passing the pieces as an array to
 * ExperimentManager.setActiveExperiments.
 */
package com.google.android.clockwork.experiments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gsf.Gservices;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

public class GservicesChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.gservices.intent.action.GSERVICES_CHANGED".equals(intent.getAction())) {
            String experimentList = Gservices.getString(context.getContentResolver(),
                    "cw:experiment_list", "");
            String dividers = Gservices.getString(context.getContentResolver(),
                    "cw:experiment_list_separator", " ");
            // Pieces are trimmed and empty ones dropped, so "a, ,b" with separator "," yields
            // {"a", "b"}, and an unset list yields an empty array.
            Splitter splitter = Splitter.on(dividers).omitEmptyStrings().trimResults();
            ExperimentManager.setActiveExperiments(
                    Iterables.toArray(splitter.split(experimentList), String.class));
        }
    }
}
