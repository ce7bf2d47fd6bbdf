/*
 * Sends one RPC on a background thread: the first Bundle passed to execute is converted with
 * RpcUtil and sent to the node "othernode" through the client's RPC manager. Only params[0] is
 * sent. Remote and Clockwork errors are logged, and the task returns nothing.
 */
package com.google.android.clockwork.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.client.ClockworkClient;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.data.RpcUtil;

public class SendRpc extends AsyncTask<Bundle, Void, Void> {

    private final ClockworkClient mClient;

    public SendRpc(ClockworkClient client) {
        mClient = client;
    }

    @Override
    protected Void doInBackground(Bundle... params) {
        try {
            mClient.getRpcManager().sendRpc("othernode", RpcUtil
                    .toData(params[0]));
        } catch (RemoteException remoteException) {
            Log.w("ClockworkHome", "Clockwork is in an inconsistent state.", remoteException);
        } catch (ClockworkException clockworkException) {
            Log.w("ClockworkHome", "Clockwork is in an inconsistent state.", clockworkException);
        }

        return null;
    }
}
