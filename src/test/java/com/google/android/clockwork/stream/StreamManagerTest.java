/*
 * Exercises StreamManager through StreamRig. StreamRig runs the system notification listener
 * shadow installed by @Config and records stream events and the cancels sent to the system in
 * StreamRig.sCancels. Notifications enter either as posted StatusBarNotifications or through
 * NotificationSideChannelService, bound as a fake calling app. Tests then check the item list, its
 * order through titles(), the recorded events and the cancels. setUp binds the listener before any
 * test posts, and tearDown resets WatchNode.
 */
package com.google.android.clockwork.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.preview.support.v4.app.INotificationSideChannel;
import android.service.notification.StatusBarNotification;

import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamRig.SystemListener.class)
public class StreamManagerTest {
    private StreamRig mRig;

    @Before
    public void setUp() {
        mRig = new StreamRig();
        mRig.bindListener();
    }

    @After
    public void tearDown() {
        WatchNode.reset();
    }

    @Test
    public void postedNotificationBecomesStreamItemAndLeavesOnRemoval() {
        StatusBarNotification sbn = StreamRig.sbn("com.example.chat", "t", 7,
                StreamRig.note(mRig.app, "Hi", 0), System.currentTimeMillis());
        mRig.post(sbn);
        // Items are keyed by package, tag and notification id, the same triple the notification
        // was posted with.
        StreamItem item = mRig.streamManager.getItemById(new StreamItemId("com.example.chat", "t", 7));
        assertEquals("com.example.chat", item.originalPackageName);
        assertEquals(mRig.streamManager.getItems(), Arrays.asList(item));
        // The first event lists the new item among its modified items; the removal below produces
        // a second event listing it among removed items.
        assertEquals(item, mRig.events.get(0).modifiedItems.get(item.id));

        mRig.remove(sbn);
        assertTrue(mRig.streamManager.getItems().isEmpty());
        assertEquals(item, mRig.events.get(1).removedItems.get(item.id));
    }

    @Test
    public void itemsAreFilteredAndRanked() {
        long now = System.currentTimeMillis();
        // Post time alone does not decide the order: loud recent, posted 20 s ago, ranks above
        // quiet recent at 10 s, and loud higher, posted two hours ago, ranks above loud lower at
        // one hour.
        post("com.example.quiet", "quiet recent", 0, now - 10_000);
        post("com.example.alarm", "loud recent", Notification.DEFAULT_VIBRATE, now - 20_000);
        post("com.example.LOWER", "loud lower", Notification.DEFAULT_SOUND, now - 3_600_000);
        post("com.example.HIGHER", "loud higher", Notification.DEFAULT_SOUND, now - 7_200_000);
        post("com.example.old", "quiet old", 0, now - 9_000_000);
        post("com.example.older", "quiet older", 0, now - 9_900_000);
        // This calendar post and the app's own low-priority ongoing note below must both be left
        // out of the stream.
        post("com.google.android.calendar", "excluded", 0, now);
        Notification low = new Notification.Builder(mRig.app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle("low").setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW).build();
        mRig.post(StreamRig.sbn(mRig.app.getPackageName(), null, 1, low, now));

        assertEquals(Arrays.asList("loud recent", "quiet recent", "loud higher", "loud lower",
                "quiet old", "quiet older"), mRig.titles());
    }

    @Test
    public void itemLeavingTheOlderItemsInterleavesNowCardsAgain() {
        long now = System.currentTimeMillis();
        post("com.google.android.apps.wearable.app", "N1", 0, now - 300_000);
        post("com.example.a", "M1", 0, now - 400_000);
        post("com.example.b", "M2", 0, now - 500_000);
        // Id 2 keeps N2 a separate item; post() always uses id 1 with no tag, so reusing that id
        // in the same package would replace N1.
        mRig.post(StreamRig.sbn("com.google.android.apps.wearable.app", null, 2,
                StreamRig.note(mRig.app, "N2", 0), now - 600_000));
        post("com.example.c", "M3", 0, now - 700_000);
        assertEquals(Arrays.asList("N1", "M1", "M2", "N2", "M3"), mRig.titles());

        Notification ongoing = StreamRig.note(mRig.app, "M1", 0);
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        // The same package, null tag and id 1 replace M1's item rather than adding one, so five
        // items remain.
        mRig.post(StreamRig.sbn("com.example.a", null, 1, ongoing, now - 400_000));
        // The ongoing M1 moves to the front, and N2, which sat between M2 and M3, falls to the
        // end.
        assertEquals(Arrays.asList("M1", "N1", "M2", "M3", "N2"), mRig.titles());
    }

    @Test
    public void sideChannelNotifiesCancelsAndCancelsAll() throws Exception {
        INotificationSideChannel channel = bindSideChannel();
        channel.notify("com.example.chat", 1, null, StreamRig.note(mRig.app, "one", 0));
        channel.notify("com.example.chat", 2, null, StreamRig.note(mRig.app, "two", 0));
        channel.notify("com.example.chat", 3, null, StreamRig.note(mRig.app, "three", 0));
        // Only id 2 goes; ids 1 and 3 stay, which leaves two items.
        channel.cancel("com.example.chat", 2, null);
        assertEquals(2, mRig.streamManager.getItems().size());
        assertNull(mRig.streamManager.getItemById(new StreamItemId("com.example.chat", null, 2)));

        channel.cancelAll("com.example.chat");
        assertTrue(mRig.streamManager.getItems().isEmpty());
        // The calling uid maps only to com.example.chat, so cancelling another package's
        // notifications is refused.
        assertThrows(SecurityException.class, () -> channel.cancelAll("com.example.other"));
    }

    @Test
    public void dismissalCancelsThroughSystemOrSideChannel() throws Exception {
        mRig.post(StreamRig.sbn("com.example.chat", "t", 7, StreamRig.note(mRig.app, "Hi", 0),
                System.currentTimeMillis()));
        mRig.streamManager.cancelNotificationOnStreamItemDismissal(mRig.app,
                new StreamItemId("com.example.chat", "t", 7));
        // settle lets the queued cancel run before the cancels and items are checked; each cancel
        // is recorded as package:tag:id.
        mRig.settle();
        assertEquals(Arrays.asList("com.example.chat:t:7"), StreamRig.sCancels);
        assertTrue(mRig.streamManager.getItems().isEmpty());

        Notification n = StreamRig.note(mRig.app, "side", 0);
        // This extra marks a notification as coming from the side channel; dismissing it below
        // sends no system cancel, so sCancels keeps its single entry, but its deleteIntent is
        // broadcast.
        n.extras.putBoolean("android.preview.support.useSideChannel", true);
        n.deleteIntent = PendingIntent.getBroadcast(mRig.app, 0, new Intent("deleted"), 0);
        bindSideChannel().notify("com.example.chat", 8, null, n);
        mRig.streamManager.cancelNotificationOnStreamItemDismissal(mRig.app,
                new StreamItemId("com.example.chat", null, 8));
        mRig.settle();
        assertEquals(1, StreamRig.sCancels.size());
        assertTrue(mRig.streamManager.getItems().isEmpty());
        assertTrue(shadowOf(mRig.app).getBroadcastIntents().stream()
                .anyMatch(i -> "deleted".equals(i.getAction())));
    }

    @Test
    public void sideChannelBindWithoutItsActionGetsNoBinder() {
        NotificationSideChannelService service =
                Robolectric.buildService(NotificationSideChannelService.class).create().get();
        // Without the BIND_SIDE_CHANNEL action, onBind returns null.
        assertNull(service.onBind(new Intent(mRig.app, NotificationSideChannelService.class)));
    }

    private void post(String pkg, String title, int defaults, long postTime) {
        mRig.post(StreamRig.sbn(pkg, null, 1, StreamRig.note(mRig.app, title, defaults), postTime));
    }

    private INotificationSideChannel bindSideChannel() {
        // The uid is mapped to com.example.chat so that the service attributes side channel calls
        // to that package.
        ShadowBinder.setCallingUid(10042);
        shadowOf(mRig.app.getPackageManager()).setPackagesForUid(10042, "com.example.chat");
        NotificationSideChannelService service =
                Robolectric.buildService(NotificationSideChannelService.class).create().get();
        return INotificationSideChannel.Stub.asInterface(service.onBind(
                new Intent("android.support.app.notification.BIND_SIDE_CHANNEL")));
    }
}
