package com.google.android.clockwork.home.bugreport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.data.DataItem;
import com.google.android.clockwork.node.proto.Message;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The phone's bug report request, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class BugReportListenerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneStandIn mPhone;

    @After
    public void tearDown() throws Exception {
        WatchApp.stop(mApp, mPhone);
    }

    @Test
    public void phoneRequestGetsItemWithDumpAsAsset() throws Exception {
        mPhone = WatchApp.linkPhone(mApp);
        Bundle ask = new Bundle();
        // The feature key in the RPC bundle is what selects the bug report.
        ask.putString("rpc_feature", "bugreport");
        mPhone.sendRpc(mApp.getPackageName(), ask);
        DataItem item = WatchApp.blocking(
                () -> mPhone.awaitDataItem("bugreport", WatchApp.TIMEOUT));
        assertNotNull(item);
        Asset asset = BundleDataItem.fromDataItem(item).getData().getParcelable("report");
        long digest = asset.getDigest();
        // Matching on the digest ties the pushed message to the asset the item refers to, rather
        // than to any other asset sent in the meantime.
        Message pushed = WatchApp.blocking(() -> mPhone.awaitMessage(
                m -> m.setAsset != null && m.setAsset.digest == digest, WatchApp.TIMEOUT));
        assertNotNull(pushed);
        String report = new String(mPhone.getAsset(digest), StandardCharsets.UTF_8);
        // The node's dumpables wrote it.
        assertTrue(report, report.contains("DataTransport\npeer: phone"));
    }
}
