package com.google.android.clockwork.mediacontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Media controls from the phone, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class MediaControlReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneStandIn mPhone;

    @After
    public void tearDown() throws Exception {
        WatchApp.stop(mApp, mPhone);
    }

    @Test
    public void phoneMediaStateShowsNotificationWhoseNextGoesBackToPhone() throws Exception {
        mPhone = WatchApp.linkPhone(mApp);
        BundleDataItem media = BundleDataItem.createWithName("mediacontrols")
                .addTag("feature:mediacontrols");
        media.getData().putString("title", "Song");
        media.getData().putString("artist", "Band");
        media.getData().putBoolean("playing", true);
        // Put under the app's own package so the watch side takes it as its own feature data.
        mPhone.putBundleItem(mApp.getPackageName(), media);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // The item reaches the notification asynchronously, so the test idles until exactly one
        // notification is shown.
        WatchApp.idleUntil(() -> shadowOf(nm).size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Song", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Band", shown.extras.getString(Notification.EXTRA_TEXT));
        // With playing set to true, the action at index 1 offers Pause.
        assertEquals("Pause", shown.actions[1].title.toString());

        assertEquals("Next", shown.actions[2].title.toString());
        // Firing the action's PendingIntent sends the command back to the phone; the RPC is then
        // awaited through WatchApp.blocking for up to WatchApp.TIMEOUT.
        shown.actions[2].actionIntent.send();
        Bundle rpc = WatchApp.blocking(() -> mPhone.awaitRpc(WatchApp.TIMEOUT));
        assertEquals("mediacontrols", rpc.getString("rpc_feature"));
        assertEquals("next", rpc.getString("command"));
    }
}
