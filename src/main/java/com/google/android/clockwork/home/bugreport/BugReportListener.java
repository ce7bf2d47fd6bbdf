/*
 * On any RPC, collects the node's dump as a string on a background thread and publishes it as a
 * data item through the client's data manager. onRpcReceived ignores the request id and the
 * payload and hands the work to an AsyncTask, which keeps the dump and the remote call off the
 * calling thread. sendReport fills a BundleDataItem with a timestamp and the report bytes as an
 * asset. The other listener callbacks do nothing.
 */
package com.google.android.clockwork.home.bugreport;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.client.ClockworkException;
import com.google.android.clockwork.client.ClockworkListener;
import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.data.Node;
import com.google.android.clockwork.node.ClockworkHostUtil;
import com.google.android.clockwork.node.ClockworkService;
import com.google.android.clockwork.util.IndentingPrintWriter;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Answers the phone's bug report request (an RPC of feature "bugreport") with the node's state:
 * a data item "bugreport" of that feature whose asset "report" holds the text that the node's
 * Dumpables write.
 */
public class BugReportListener implements ClockworkListener {
    private static final String TAG = "BugReportListener";

    private final Context mContext;

    public BugReportListener(Context context) {
        mContext = context;
    }

    @Override
    public void onRpcReceived(int requestId, byte[] data) {
        // Each RPC starts its own task; execute runs these tasks one after another on AsyncTask's
        // serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sendReport();
                return null;
            }
        }.execute();
    }

    private void sendReport() {
        StringWriter report = new StringWriter();
        // The whole report is built in memory as one string, with nested output indented by two
        // spaces.
        ClockworkService.dumpAll(new IndentingPrintWriter(report, "  "), true, null);

        BundleDataItem item = BundleDataItem.createWithName("bugreport")
                .addTag(ClockworkHostUtil.dataItemTagForFeature("bugreport"));
        // Milliseconds since the epoch, stored as a TYPE_LONG field.
        item.getData().putLong("time_ms", System.currentTimeMillis());
        // The report's UTF-8 bytes go in as an inline asset; toDataItem numbers it asset "0",
        // since it is the only asset, and the "report" field stores that number.
        item.getData().putParcelable("report",
                Asset.createFromBytes(report.toString().getBytes(StandardCharsets.UTF_8)));
        try {
            // Failures are only logged; nothing is retried.
            Clockwork.getInstance().getClient(mContext).getDataManager()
                    .setDataItem(item.toDataItem());
        } catch (RemoteException e) {
            Log.w(TAG, "Failed to send the bug report", e);
        } catch (ClockworkException e) {
            Log.w(TAG, "Failed to send the bug report", e);
        }
    }

    @Override
    public void onClockworkReady() {
    }

    @Override
    public void onDataItemChanged(DataItem dataItem) {
    }

    @Override
    public void onDataItemDeleted(String name, Set<String> tags) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
