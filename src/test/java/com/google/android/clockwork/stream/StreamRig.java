/*
 * Builds a Robolectric harness around the watch's notification stream. The constructor boots the
 * node through WatchNode.boot, takes the StreamManager and NotificationBridger singletons, records
 * every stream change into events, and creates a NotificationCollectorService. Tests feed
 * notifications through post and remove, which call the collector's callbacks directly and then
 * settle. settle and await pump the main looper, every live looper and systemStep; systemStep
 * plays the system by running services the app started and replaying the app's own
 * NotificationManager posts and cancels to the collector. The SystemListener shadow sends the
 * listener's cancels back through the same path, using the static sRig that the latest constructor
 * set.
 */
package com.google.android.clockwork.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.android.clockwork.stream.bridger.NotificationBridger;
import com.google.android.clockwork.stream.bridger.NotificationBridgerService;
import com.google.android.clockwork.testing.WatchNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The watch's stream as HomeApplication.onCreate wired it, plus the
 * system's part: the notification listener hears what is posted, cancelled and started.
 * Tests using it declare {@code @Config(shadows = StreamRig.SystemListener.class)}.
 */
public class StreamRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StreamManager streamManager;
    public final NotificationBridger bridger;
    public final NotificationCollectorService collector;
    /**
     * Every StreamChangeEvent the manager reports, in order, starting before anything is posted,
     * because the constructor adds the listener first.
     */
    public final List<StreamChangeEvent> events = new ArrayList<>();
    /** "pkg:tag:id" of every cancel the listener asked the system for. */
    public static final List<String> sCancels = new ArrayList<>();
    /**
     * Set by each constructor so that the static SystemListener shadow, which Robolectric creates
     * on its own, can reach the current rig's app.
     */
    private static StreamRig sRig;
    /** The app's own notifications handed to the listener, by "tag:id". */
    private final Map<String, Notification> mDelivered = new HashMap<>();

    public StreamRig() {
        sRig = this;
        // sCancels is static, so it is cleared here; otherwise cancels from an earlier test would
        // carry over.
        sCancels.clear();
        // boot runs app.onCreate only when no DataService instance exists yet, so the singletons
        // read next are always wired.
        WatchNode.boot(app);
        streamManager = StreamManager.getInstance();
        streamManager.addListener(events::add);
        bridger = NotificationBridger.getInstance();
        // The collector is created but not bound; the bridger starts only after bindListener.
        collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
    }

    /** The system binds the listener; its initial fetch a second later starts the bridger. */
    public void bindListener() {
        collector.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        // Moves the main looper one second ahead so the delayed initial fetch posted during onBind
        // runs; settle then drains whatever that fetch started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    public static StatusBarNotification sbn(String pkg, String tag, int id, Notification n,
            long postTime) {
        // Uses pkg as both package and op package, a fixed uid and initial pid, the test process's
        // user, no override group key and the given postTime.
        return new StatusBarNotification(pkg, pkg, id, tag, 10001, 0, n, Process.myUserHandle(),
                null, postTime);
    }

    public static Notification note(Context context, String title, int defaults) {
        // The small icon is fixed, so only the title and the defaults flags vary between test
        // notifications.
        return new Notification.Builder(context).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setDefaults(defaults).build();
    }

    public void post(StatusBarNotification sbn) {
        // Calls the collector the way the system would for another app's post, then settles so the
        // stream's events have run before the caller asserts.
        collector.onNotificationPosted(sbn);
        settle();
    }

    public void remove(StatusBarNotification sbn) {
        collector.onNotificationRemoved(sbn);
        settle();
    }

    public List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (StreamItem item : streamManager.getItems()) {
            // String.valueOf turns a missing title into the text "null" instead of throwing, so an
            // item without a title still appears in the list.
            titles.add(String.valueOf(item.notification.extras.getCharSequence(
                    Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Runs every looper, started service and system delivery until all is quiet. */
    public void settle() {
        // The condition always holds, so settle returns as soon as four quiet rounds in a row have
        // passed.
        await(() -> true);
    }

    /** Settles until the condition holds; fails after 10 s. */
    public void await(BooleanSupplier condition) {
        // quiet counts consecutive rounds in which nothing ran. The condition is checked only
        // after more than three such rounds, so work that one round schedules for the next, such
        // as a service started from a looper message, is picked up before returning.
        int quiet = 0;
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            // The non-short-circuit | makes systemStep run every round even when the main looper
            // already has work; || would skip it.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | systemStep();
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are not counted, so a quit looper cannot keep
                // the loop busy forever.
                busy |= looper.getThread().isAlive() && !shadowOf(looper).isIdle();
            }
            quiet = busy ? 0 : quiet + 1;
            if (quiet > 3 && condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background looper threads and sockets time to make
                // progress between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached after 10 seconds of real time, whether the loopers never went quiet or the
        // condition never held.
        throw new AssertionError("stream did not settle");
    }

    /** The system's part: started services run; the app's own notifications reach the listener. */
    private boolean systemStep() {
        boolean worked = false;
        Intent intent;
        // Drains every started-service intent. Only the collector and the bridger service are run;
        // any other intent is consumed and ignored but still counts as work.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An intent without a component gets an empty class name and matches neither branch.
            String cls = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (cls.equals(NotificationCollectorService.class.getName())) {
                // The one collector instance is reused, while each bridger start builds a fresh
                // service through create and startCommand.
                collector.onStartCommand(intent, 0, 0);
            } else if (cls.equals(NotificationBridgerService.class.getName())) {
                Robolectric.buildService(NotificationBridgerService.class, intent).create()
                        .startCommand(0, 0);
            }
            worked = true;
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // This round's snapshot of the app's posted notifications, keyed by "tag:id", with a null
        // tag written as "null".
        Map<String, StatusBarNotification> active = new HashMap<>();
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            active.put(sbn.getTag() + ":" + sbn.getId(), sbn);
            // put returns the previously delivered Notification. A new key, or a repost carrying a
            // different Notification object, fails the reference check and is delivered to the
            // collector. The same object seen again is skipped, so each post reaches the collector
            // once.
            if (mDelivered.put(sbn.getTag() + ":" + sbn.getId(), sbn.getNotification())
                    != sbn.getNotification()) {
                collector.onNotificationPosted(sbn);
                worked = true;
            }
        }
        // Iterates over a copy because keys that are no longer active are removed from mDelivered
        // inside the loop.
        for (String key : new ArrayList<>(mDelivered.keySet())) {
            if (!active.containsKey(key)) {
                String[] tagId = key.split(":");
                // Rebuilds a record under the app's package with postTime 0 from the Notification
                // that remove hands back. The collector therefore hears the removal of exactly the
                // object it was given; the text "null" is read back as a null tag.
                collector.onNotificationRemoved(sbn(app.getPackageName(),
                        tagId[0].equals("null") ? null : tagId[0], Integer.parseInt(tagId[1]),
                        mDelivered.remove(key), 0));
                worked = true;
            }
        }
        return worked;
    }

    /** The system side of the listener's cancel: the app's own are cancelled, others removed. */
    @Implements(NotificationListenerService.class)
    public static class SystemListener extends ShadowNotificationListenerService {
        @RealObject private NotificationListenerService mRealService;

        @Implementation
        protected void cancelNotification(String pkg, String tag, int id) {
            // Every cancel is recorded in "pkg:tag:id" form before it is carried out, so tests can
            // assert on it even when nothing was active.
            sCancels.add(pkg + ":" + tag + ":" + id);
            if (pkg.equals(sRig.app.getPackageName())) {
                // The app's own notifications are cancelled through NotificationManager. The next
                // systemStep sees the key is gone and reports the removal, so the listener hears
                // it only during a settle.
                sRig.app.getSystemService(NotificationManager.class).cancel(tag, id);
            } else {
                // Other packages have no shadow record to cancel, so the removal goes straight to
                // the real service with an empty Notification.
                mRealService.onNotificationRemoved(sbn(pkg, tag, id, new Notification(), 0));
            }
        }
    }
}
