/*
 * Drives HomeActivity over a StreamRig that posts status-bar notifications, then checks card
 * order, peek height, gestures, action pages, bundles, watch-face styles, ambient snapshots and
 * the mic icon's phone link. Each test posts its notifications first; startHome then builds the
 * activity, settles the rig and idles the main looper. Gestures are synthesized MotionEvents sent
 * to the activity, each followed by a looper idle. The 320x320 mdpi qualifiers fix the screen
 * size, so swipe coordinates and the 320 in peekShown are screen pixels. tearDown destroys the
 * activity and clears static state so no test sees another's views or singletons.
 */
package com.google.android.clockwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preview.support.wearable.notifications.RemoteInput;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.home.notifications.RemoteInputActivity;
import com.google.android.clockwork.home.speech.hotword.HotwordRecognizerRunner;
import com.google.android.clockwork.home.stream.StreamletCardStackView;
import com.google.android.clockwork.home.stream.StreamletLayout;
import com.google.android.clockwork.home.stream.TemporaryActivityViewWrapper;
import com.google.android.clockwork.home.timer.SetTimerActivity;
import com.google.android.clockwork.home.timer.TimerNotificationService;
import com.google.android.clockwork.home.watchfaces.HomeBackgroundService;
import com.google.android.clockwork.home.watchfaces.IInternalStyleService;
import com.google.android.clockwork.home.watchfaces.StyleWriter;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.stream.StreamRig;
import com.google.android.clockwork.testing.WatchApp;
import com.google.android.clockwork.testing.WatchNode;
import com.google.android.clockwork.watchfaces.IHomeBackgroundService;
import com.google.android.clockwork.watchfaces.WatchFaceStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home screen: HomeActivity over the stream as HomeApplication wires it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamRig.SystemListener.class, qualifiers = "w320dp-h320dp-mdpi")
public class HomeScreenTest {
    /**
     * Package installed in setUp; one test posts from a different, uninstalled package.
     */
    private static final String POSTER = "com.example.app";
    /**
     * Watch face whose package setUp gives the test's uid.
     */
    private static final ComponentName FACE = new ComponentName("com.example.face", "x.Face");
    private StreamRig mRig;
    private HomeBackgroundService mStyles;
    private ActivityController<HomeActivity> mHome;
    /**
     * Fixed once per test; post subtracts an age from it, so a larger age means an older
     * notification.
     */
    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() {
        mRig = new StreamRig();
        mRig.bindListener();
        // Installs a minimal PackageInfo for POSTER in the shadow package manager so its cards
        // find their app.
        PackageInfo poster = new PackageInfo();
        poster.packageName = POSTER;
        poster.applicationInfo = new ApplicationInfo();
        poster.applicationInfo.packageName = POSTER;
        shadowOf(mRig.app.getPackageManager()).installPackage(poster);
        // Home and the watch face share the test's uid, as the services' uid checks require.
        shadowOf(mRig.app.getPackageManager()).setPackagesForUid(Process.myUid(),
                mRig.app.getPackageName(), FACE.getPackageName());
        mStyles = WatchNode.sHomeBackgroundService;
    }

    @After
    public void tearDown() {
        // Null when a test never called startHome.
        if (mHome != null) {
            // Walks the lifecycle in the same order the system would when finishing the activity.
            mHome.pause().stop().destroy();
        }
        // Static state on AmbientMode; clearing it stops the next test's dream from reaching this
        // activity's layout.
        AmbientMode.setStreamLayout(null);
        // Drops the singleton so the next test gets a fresh runner.
        ReflectionHelpers.setStaticField(HotwordRecognizerRunner.class, "sInstance", null);
        WatchNode.reset();
    }

    /**
     * The explicit component alone is not enough: the no-action test shows onBind then returns
     * null.
     */
    private Intent styleIntent() {
        return new Intent(mRig.app, HomeBackgroundService.class)
                .setAction("com.google.android.clockwork.home.action.ACTION_BIND_STYLE_SERVICE");
    }

    private HomeActivity startHome() {
        // setup() runs create, start, resume and makes the window visible before the rig settles.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        mRig.settle();
        idle();
        return mHome.get();
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due within it,
        // delayed ones and animation frames included.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private NotificationCompat.Builder note(String title) {
        // Every note uses the same when value, so order comes only from the post time given to
        // post.
        return new NotificationCompat.Builder(mRig.app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText(title + " text").setWhen(mNow);
    }

    /**
     * Post time is mNow minus age; for example, ages 3000, 2000 and 1000 make Plain the oldest and
     * Picture the newest, which ranks first.
     */
    private void post(String tag, Notification n, long age) {
        mRig.post(StreamRig.sbn(POSTER, tag, 1, n, mNow - age));
    }

    /** The cards in the window, top first. */
    private List<StreamletLayout> cards() {
        // Every child is cast to StreamletLayout, so the test fails on any other kind of view in
        // this container.
        ViewGroup container = mHome.get().findViewById(R.id.foreground_container);
        List<StreamletLayout> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            cards.add((StreamletLayout) container.getChildAt(i));
        }
        // Sorting by translationY gives screen order whatever the child order is.
        cards.sort(Comparator.comparing(View::getTranslationY));
        return cards;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (StreamletLayout card : cards()) {
            titles.add(title(card));
        }
        return titles;
    }

    private static String title(View view) {
        // Throws if the view has no title TextView.
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    /** A finger moving in ten steps over 100 ms. */
    private void swipe(float x0, float y0, float x1, float y1) {
        // All events share down time t and moves come 10 ms apart; swipe(160, 300, 160, 60) moves
        // 24 px up per step, 240 px in 100 ms, fast enough to fling.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
                    y0 + (y1 - y0) * i / 10);
        }
        touch(t, t + 100, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** A finger moving by dy in ten steps over a second, too slow for a fling. */
    private void slowDrag(float x, float y, float dy) {
        // Each move comes 100 ms later; with dy -30 the finger moves 3 px per step, 30 px in a
        // second.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        touch(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy);
        idle();
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Up comes 50 ms after down at the same point, with no move in between.
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private void touch(long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        mHome.get().dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatch has returned.
        event.recycle();
    }

    /** Pixels of the first card showing at the bottom of the screen. */
    private int peekShown() {
        int[] location = new int[2];
        cards().get(0).findViewById(R.id.card_frame).getLocationInWindow(location);
        // location[1] is the card frame's top in the window; a top at 240 gives 320 - 240 = 80 px
        // showing.
        return 320 - location[1];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsCardsInRankOrderAtPeekOverTheBackground() throws IOException {
        post("plain", note("Plain").build(), 3000);
        post("inbox", note("Inbox").setStyle(new NotificationCompat.InboxStyle()
                .addLine("first line").addLine("second line")).build(), 2000);
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 60));
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(200, 80, 20));
        post("picture", note("Picture").setLargeIcon(icon).setStyle(
                new NotificationCompat.BigPictureStyle().bigPicture(picture)).build(), 1000);
        HomeActivity home = startHome();

        // The rig ranks newest first.
        assertEquals(List.of("Picture", "Inbox", "Plain"), mRig.titles());
        // At the start the window holds only the first two cards.
        assertEquals(List.of("Picture", "Inbox"), titles());
        int cardHeight = cards().get(0).findViewById(R.id.card_frame).getHeight();
        // The peek is 80 px unless the card itself is shorter.
        assertEquals(Math.min(80, cardHeight), peekShown());

        View decor = home.getWindow().getDecorView();
        // Native graphics mode makes this a real rendering; the PNG is written under target for
        // viewing.
        Bitmap shot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/home-stream.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // (160, 200) lies above the 80 px peek, so this pixel shows the background, which has the
        // top card's picture color.
        assertEquals(Color.rgb(30, 120, 60), shot.getPixel(160, 200));

        // Two cards down, the window holds the three in order.
        swipe(160, 300, 160, 60);
        swipe(160, 300, 160, 60);
        assertEquals(List.of("Picture", "Inbox", "Plain"), titles());
    }

    @Test
    public void slowDragWithinThePeekAreaSettlesAtThePeek() {
        post("a", note("Card").build(), 1000);
        startHome();
        int peek = peekShown();
        // Drags 30 px up within the peek strip, too slowly to fling; the card must settle back to
        // the same peek.
        slowDrag(160, 300, -30);
        assertEquals(peek, peekShown());

        // A fling raises the card off the peek.
        swipe(160, 300, 160, 60);
        assertNotEquals(peek, peekShown());
        // A slow drag down from the middle returns it to the peek.
        slowDrag(160, 100, 150);
        assertEquals(peek, peekShown());
    }

    @Test
    public void cardFromAPackageNotInstalledShowsWithoutItsIcon() {
        PendingIntent done = PendingIntent.getBroadcast(mRig.app, 0,
                new Intent("com.example.DONE"), 0);
        // This package was never installed, unlike POSTER, yet the card must still show.
        mRig.post(StreamRig.sbn("com.example.gone", "x", 1, new WearableNotifications.Builder(
                note("Gone")).addAction(new WearableNotifications.Action.Builder(
                        android.R.drawable.star_on, "Done", done).build()).build(), mNow));
        startHome();
        assertEquals(List.of("Gone"), titles());
    }

    @Test
    public void swipedCardIsDismissedAndStaysGone() {
        post("old", note("Old").build(), 2000);
        post("new", note("New").build(), 1000);
        startHome();
        // The upward fling shows the newest card on top.
        swipe(160, 300, 160, 60);
        assertEquals("New", titles().get(0));
        // A left-to-right swipe across the top card dismisses it.
        swipe(40, 160, 300, 160);

        // A change that comes before the system removes the dismissed item keeps it away.
        mRig.collector.onNotificationPosted(
                StreamRig.sbn(POSTER, "later", 1, note("Later").build(), mNow));
        // Idles every looper, not just the main one, so the new post is handled before the rig
        // settles.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertFalse(titles().contains("New"));
        mRig.settle();
        // The cancel is recorded as package:tag:id for the dismissed notification.
        assertEquals(List.of(POSTER + ":new:1"), StreamRig.sCancels);
        // Later has age 0, so it ranks above Old.
        assertEquals(List.of("Later", "Old"), mRig.titles());
        assertFalse(titles().contains("New"));
    }

    @Test
    public void actionPageSendsItsIntentAndAReplyOpensRemoteInput() {
        PendingIntent done = PendingIntent.getBroadcast(mRig.app, 0,
                new Intent("com.example.DONE"), 0);
        PendingIntent reply = PendingIntent.getBroadcast(mRig.app, 1,
                new Intent("com.example.REPLY"), 0);
        // Two action pages: Done sends its broadcast; Reply carries a RemoteInput keyed "text".
        post("chat", new WearableNotifications.Builder(note("Chat"))
                .addAction(new WearableNotifications.Action.Builder(0, "Done", done).build())
                .addAction(new WearableNotifications.Action.Builder(0, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("text").setLabel("Reply").build())
                        .build())
                .build(), 1000);
        startHome();
        swipe(160, 300, 160, 60);
        // A right-to-left swipe moves to the card's next page, here the Done action.
        swipe(300, 160, 40, 160);
        tap(160, 160);
        List<Intent> broadcasts = shadowOf(mRig.app).getBroadcastIntents();
        // Only the newest broadcast is checked, since others may have been sent earlier.
        assertEquals("com.example.DONE", broadcasts.get(broadcasts.size() - 1).getAction());

        // The next page is Reply; tapping it starts RemoteInputActivity instead of sending the
        // intent.
        swipe(300, 160, 40, 160);
        tap(160, 160);
        Intent started = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(RemoteInputActivity.class.getName(), started.getComponent().getClassName());
        // The activity gets the reply PendingIntent itself under pending_intent.
        assertEquals(reply, started.getParcelableExtra("pending_intent"));
    }

    @Test
    public void updateWithFewerPagesShowsTheLastPageLeft() {
        PendingIntent done = PendingIntent.getBroadcast(mRig.app, 0,
                new Intent("com.example.DONE"), 0);
        post("chat", new WearableNotifications.Builder(note("Chat"))
                .addAction(new WearableNotifications.Action.Builder(0, "Done", done).build())
                .addAction(new WearableNotifications.Action.Builder(0, "Later", done).build())
                .build(), 1000);
        startHome();
        // Two page swipes leave the card on its third page, the Later action.
        swipe(160, 300, 160, 60);
        swipe(300, 160, 40, 160);
        swipe(300, 160, 40, 160);

        // Reposting with the same tag and no actions leaves only one page.
        post("chat", note("Chat again").build(), 1000);
        idle();
        int[] location = new int[2];
        cards().get(0).findViewById(R.id.title).getLocationInWindow(location);
        assertEquals("Chat again", title(cards().get(0)));
        // The title lying on screen shows the pager moved to a page that still exists; the message
        // gives x on failure.
        assertTrue("title at x " + location[0], location[0] >= 0 && location[0] < 320);
    }

    @Test
    public void updatedCardGetsTheOpenPageAfterABigActionCard() {
        PendingIntent open = PendingIntent.getBroadcast(mRig.app, 0,
                new Intent("com.example.OPEN"), 0);
        // The big action icon is on the first post only; the update below drops it.
        post("chat", new WearableNotifications.Builder(note("Chat").setContentIntent(open))
                .setBigActionIcon(android.R.drawable.star_on, "Go").build(), 1000);
        startHome();
        post("chat", note("Chat again").setContentIntent(open).build(), 1000);
        idle();
        List<String> labels = new ArrayList<>();
        addActionLabels(cards().get(0), labels);
        // After the update the card's only action label is the open-on-phone string.
        assertEquals(List.of(mRig.app.getString(R.string.open_on_phone)), labels);
    }

    @Test
    public void timerCardPagesToItsOwnActionsAndDeleteStopsTheTimer() throws Exception {
        SetTimerActivity picker = Robolectric.setupActivity(SetTimerActivity.class);
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // Lets the timer's notification reach the stream.
        mRig.settle();
        startHome();
        assertEquals(List.of("Timer"), mRig.titles());
        List<String> labels = new ArrayList<>();
        addActionLabels(cards().get(0), labels);
        assertEquals(List.of("Restart", "Delete"), labels);

        // Flings the card up, then pages twice to reach Delete.
        swipe(160, 300, 160, 60);
        swipe(300, 160, 40, 160);
        swipe(300, 160, 40, 160);
        tap(160, 160);
        // Tapping Delete starts a service; the intent is only recorded until the next line runs
        // it.
        Intent delete = shadowOf(mRig.app).getNextStartedService();
        assertEquals("com.google.android.clockwork.home.timer.ACTION_DELETE", delete.getAction());
        // The system runs the service the intent names.
        Robolectric.buildService(TimerNotificationService.class, delete).create()
                .startCommand(0, 0);
        mRig.await(() -> mRig.titles().isEmpty());
        // The timer's data item must be gone from the data layer.
        assertNull(WatchApp.blocking(() -> Clockwork.getInstance().getClient(mRig.app)
                .getDataManager().getDataItem("timer")));
        // No scheduled alarm may still carry the timer's show action; alarms without a
        // PendingIntent are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
                mRig.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertFalse(alarm.operation != null && shadowOf(alarm.operation).getSavedIntent()
                    .getAction().equals("com.google.android.clockwork.home.timer.ACTION_SHOW"));
        }
    }

    /**
     * Depth-first, so labels come out in layout order.
     */
    private static void addActionLabels(View view, List<String> labels) {
        if (view.getId() == R.id.action_label) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addActionLabels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }

    @Test
    public void bundleShowsAsOneCardStackAtTheSummary() {
        // The summary has group index -1 and the members 0 and 1.
        post("summary", new WearableNotifications.Builder(note("2 messages"))
                .setGroup("chat", -1).build(), 1000);
        post("bob", new WearableNotifications.Builder(note("Bob")).setGroup("chat", 1).build(),
                2000);
        post("other", note("Other").build(), 2500);
        post("ann", new WearableNotifications.Builder(note("Ann")).setGroup("chat", 0).build(),
                3000);
        startHome();

        // The rig lists notifications by post time, newest first, ignoring groups.
        assertEquals(List.of("2 messages", "Bob", "Other", "Ann"), mRig.titles());
        StreamletLayout bundle = cards().get(0);
        ViewGroup stack = (ViewGroup) findStack(bundle);
        // Inside the stack, Ann (index 0) comes before Bob (index 1), although Bob was posted more
        // recently.
        assertEquals("Ann", title(stack.getChildAt(0)));
        assertEquals("Bob", title(stack.getChildAt(1)));
        assertEquals("Other", title(cards().get(1)));
    }

    /**
     * Searches only the direct children and fails the test if there is no card stack.
     */
    private static View findStack(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof StreamletCardStackView) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no card stack");
    }

    @Test
    public void watchFaceStyleHidesTheOrbShortensThePeekAndIsKept() throws Exception {
        IInternalStyleService.Stub.asInterface(mStyles.onBind(styleIntent()))
                .setCurrentWatchFace(FACE);
        // Multi-line text makes the card tall enough that the peek setting, not the card's height,
        // bounds what shows.
        post("a", note("Card").setContentText("a\nlonger\ntext\nover\nlines").build(), 1000);
        HomeActivity home = startHome();
        // Peek mode 1 gives a 40 px peek, against the default 80.
        WatchFaceStyle style = WatchFaceStyle.Builder.forComponentName(FACE).setOrbHidden()
                .setCardPeekMode(1).setShowSystemUiTime(true).build();
        // Binding with the BIND_HOME action returns the home background interface that takes the
        // style.
        IHomeBackgroundService.Stub.asInterface(mStyles.onBind(
                new Intent("com.google.android.clockwork.home.action.BIND_HOME"))).setStyle(style);
        idle();

        assertEquals(View.GONE, home.findViewById(R.id.orb).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.clock_container).getVisibility());
        assertEquals(40, peekShown());
        // The style is stored in default preferences, keyed by face component.
        assertEquals(style, StyleWriter.read(
                PreferenceManager.getDefaultSharedPreferences(mRig.app)).get(FACE));
        // The current face is stored as its flattened component name.
        assertEquals(FACE.flattenToString(), PreferenceManager.getDefaultSharedPreferences(
                mRig.app).getString("watchface.current_face", null));
    }

    @Test
    public void styleServiceGivesNoBinderToABindWithoutAction() {
        assertNull(mStyles.onBind(new Intent(mRig.app, HomeBackgroundService.class)));
    }

    @Test
    public void defaultStylesCompareHashAndPrint() {
        WatchFaceStyle style = WatchFaceStyle.Builder.forDefault().setOrbHidden().build();
        assertEquals(style, WatchFaceStyle.Builder.forDefault().setOrbHidden().build());
        assertEquals(style.hashCode(),
                WatchFaceStyle.Builder.forDefault().setOrbHidden().build().hashCode());
        assertNotEquals(style,
                WatchFaceStyle.Builder.forComponentName(FACE).setOrbHidden().build());
        // A default style prints null for its watch face.
        assertEquals("watch face null (orb 1/0.00/0.00 card 0/0 bg 1 time false)",
                style.toString());
    }

    @Test
    public void orbOpensTheCueCardAndTheMicShowsThePhoneLink() throws Exception {
        HomeActivity home = startHome();
        // With no phone linked the mic shows the no-phone icon.
        assertEquals(R.drawable.ic_voice_nobt_search, micIcon());
        // A tap near the top right, where the orb sits, opens the cue card.
        tap(300, 20);
        assertNotNull(home.findViewById(R.id.cuecard_view));

        int port;
        // Port 0 asks the OS for a free port; the socket is closed at once so the service can bind
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(port));
        NetworkConnectionService.start(mRig.app, true, WatchNode.sClockworkTransport, null);
        PhoneStandIn phone = new PhoneStandIn("phone");
        phone.setSignatureDigest(
                AppKeyUtils.makeAppKey(mRig.app, mRig.app.getPackageName()).signatureDigest);
        try {
            // Retries every 50 ms until the service is listening; attempt 102 (tries 101)
            // rethrows, about five seconds in.
            for (int tries = 0; ; tries++) {
                try {
                    phone.connect("127.0.0.1", port);
                    break;
                } catch (IOException e) {
                    if (tries > 100) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            mRig.await(() -> micIcon() == R.drawable.ic_voice_search);
        } finally {
            phone.close();
            NetworkConnectionService.stop();
            System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ambientModeDropsBackgroundAndOrbAndLeavesAsTheStyleSays() throws Exception {
        IInternalStyleService.Stub.asInterface(mStyles.onBind(styleIntent()))
                .setCurrentWatchFace(FACE);
        // The green big picture becomes the background, which the ambient snapshot must not show.
        post("a", note("Card").setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(solid(Color.GREEN))).build(), 1000);
        HomeActivity home = startHome();
        setFaceStyle(WatchFaceStyle.Builder.forComponentName(FACE).build());
        View background = home.findViewById(R.id.background_container);
        View orb = home.findViewById(R.id.orb);
        assertEquals(View.VISIBLE, orb.getVisibility());

        // The dream shows a snapshot of the stream taken in ambient mode; then the stream is back.
        AmbientMode dream = dream();
        ViewGroup content = dream.getWindow().findViewById(android.R.id.content);
        // The dream's content holds an ImageView whose bitmap is the snapshot.
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable())
                .getBitmap();
        // The background area is black in the snapshot.
        assertEquals(Color.BLACK, shown.getPixel(160, 200));
        // The orb's corner is black too.
        assertEquals(Color.BLACK, shown.getPixel(300, 20));
        // After the snapshot the live stream has its full background and orb again.
        assertEquals(1f, background.getAlpha(), 0f);
        assertEquals(View.VISIBLE, orb.getVisibility());

        // With the orb hidden in the style, the stream comes back from the dream without it.
        setFaceStyle(WatchFaceStyle.Builder.forComponentName(FACE).setOrbHidden().build());
        dream();
        assertEquals(View.GONE, orb.getVisibility());
    }

    @Test
    public void watchFaceIntentClearedBeforeItsDelayedRestartStartsNothing() throws Exception {
        IInternalStyleService.Stub.asInterface(mStyles.onBind(styleIntent()))
                .setCurrentWatchFace(FACE);
        HomeActivity home = startHome();
        TemporaryActivityViewWrapper face = findFace(home.getWindow().getDecorView());
        // Gives the face wrapper a size, which schedules its delayed activity start.
        face.layout(0, 0, 200, 200);
        // Clearing the intent before that start runs must cancel it.
        face.setDisplayIntent(null);
        // Forgets earlier starts so only one made by the delayed task would count.
        shadowOf(mRig.app).clearNextStartedActivities();
        idle();
        assertNull(shadowOf(mRig.app).getNextStartedActivity());
    }

    /**
     * Depth-first; returns the first wrapper found, or null when there is none.
     */
    private static TemporaryActivityViewWrapper findFace(View view) {
        if (view instanceof TemporaryActivityViewWrapper) {
            return (TemporaryActivityViewWrapper) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TemporaryActivityViewWrapper face = findFace(((ViewGroup) view).getChildAt(i));
            if (face != null) {
                return face;
            }
        }
        return null;
    }

    /** The dream as the system shows it: its window is added, which attaches the dream. */
    private AmbientMode dream() {
        // The service is created, but no window is attached yet.
        AmbientMode dream = Robolectric.buildService(AmbientMode.class).create().get();
        // PhoneWindow is an internal class, so it is built by reflection with the dream as its
        // context.
        Window window = (Window) ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "com.android.internal.policy.PhoneWindow"),
                ReflectionHelpers.ClassParameter.from(Context.class, dream));
        WindowManager windowManager = dream.getSystemService(WindowManager.class);
        window.setWindowManager(windowManager, null, "dream");
        // Window events go to the dream, as they do for a real dream window.
        window.setCallback(dream);
        // The dream reads its window from this private field.
        ReflectionHelpers.setField(dream, "mWindow", window);
        // Adding the decor view attaches the window, which is the dream's cue to take its
        // snapshot.
        windowManager.addView(window.getDecorView(), window.getAttributes());
        idle();
        return dream;
    }

    private void setFaceStyle(WatchFaceStyle style) throws RemoteException {
        // Binds anew on every call; the style takes effect once the looper idles.
        IHomeBackgroundService.Stub.asInterface(mStyles.onBind(
                new Intent("com.google.android.clockwork.home.action.BIND_HOME"))).setStyle(style);
        idle();
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private int micIcon() {
        ImageView mic = mHome.get().findViewById(R.id.cuecard_stream_item);
        // Requires startHome first; returns the resource id the mic drawable was inflated from.
        return shadowOf(mic.getDrawable()).getCreatedFromResId();
    }
}
