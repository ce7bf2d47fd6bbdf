/*
 * Exercises the incoming call screen end to end over a real loopback socket. setUp boots a
 * WatchNode, opens the network connection service on a free local port, and links a PhoneStandIn
 * that signs as the watch app. ring puts the start_call item, waits for the started PhoneActivity
 * and brings it up. The tests then update or delete the item, or drive swipes and taps with touch
 * and swipe and read the phone's RPC. The CallBroadcasts shadow makes the call screen's broadcasts
 * reach their receivers as they would on a device.
 */
package com.google.android.clockwork.home.incomingcall;

import static com.google.android.clockwork.testing.WatchApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.home.R;
import com.google.android.clockwork.node.AppKey;
import com.google.android.clockwork.node.AppKeyUtils;
import com.google.android.clockwork.node.NetworkConnectionService;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

/** A call rung by the phone stand-in over the loopback link, and the user's answers to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp", shadows = IncomingCallTest.CallBroadcasts.class)
public class IncomingCallTest {
    /**
     * Android hands a registered receiver the context it was registered on (the call screen);
     * Robolectric hands it the sender's. The call's broadcasts are delivered as Android does.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class CallBroadcasts extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            // Only actions with the incoming-call prefix are rerouted; all others keep
            // Robolectric's delivery.
            if (!intent.getAction().startsWith(
                    "com.google.android.clockwork.companion.incomingcall.")) {
                super.sendBroadcast(intent);
                return;
            }
            Application app = RuntimeEnvironment.getApplication();
            // Every registered receiver whose filter has the action gets it, together with the
            // context it was registered on; delivery is posted to the main looper, so it only
            // happens when the test idles that looper.
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                if (wrapper.intentFilter.hasAction(intent.getAction())) {
                    new Handler(Looper.getMainLooper()).post(
                            () -> wrapper.broadcastReceiver.onReceive(wrapper.context, intent));
                }
            }
        }
    }

    /**
     * Milliseconds allowed for linking and for awaiting RPCs.
     */
    private static final long TIMEOUT = 5000;
    private static final String NUMBER = "555-0100";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private String mPackage;
    private PhoneStandIn mPhone;

    @Before
    public void setUp() throws Exception {
        WatchNode.boot(mApp);

        AppKey appKey = AppKeyUtils.makeAppKey(mApp, mApp.getPackageName());
        mPackage = appKey.packageName;
        int port;
        // Binding port 0 picks a free port, and the socket is closed at once so the connection
        // service can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(NetworkConnectionService.PORT_PROPERTY, Integer.toString(port));
        NetworkConnectionService.start(mApp, true, WatchNode.sClockworkTransport, null);
        mPhone = new PhoneStandIn("phone");
        // The phone signs with the watch app's own signature digest.
        mPhone.setSignatureDigest(appKey.signatureDigest);
        long deadline = System.currentTimeMillis() + TIMEOUT;
        // The service may not be listening yet, so connect is retried every 50 ms until TIMEOUT
        // runs out.
        while (true) {
            try {
                mPhone.connect("127.0.0.1", port);
                break;
            } catch (IOException e) {
                assertTrue("cannot link", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
        }
        // Setup is complete once the node service reports the phone as connected.
        idleUntil(() -> !WatchNode.sNodeService.getConnectedNodes().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Undone in the reverse order of setUp; the port property is cleared so it does not carry
        // over to other tests.
        mPhone.close();
        NetworkConnectionService.stop();
        System.clearProperty(NetworkConnectionService.PORT_PROPERTY);
        WatchNode.reset();
    }

    private static BundleDataItem callItem(String command) {
        BundleDataItem item = BundleDataItem.createWithName("incoming_call")
                .addTag("feature:incomingcall");
        item.getData().putString("command", command);
        // A fixed call time and the caller's number; with no displayName set, the screen shows the
        // number.
        item.getData().putLong("call_time_ms", 1000L);
        item.getData().putString("phoneNumber", NUMBER);
        return item;
    }

    /** The phone rings; the watch starts the call screen, which is then brought up. */
    private PhoneActivity ring() throws Exception {
        mPhone.putBundleItem(mPackage, callItem("start_call"));
        // peek leaves the intent in place for getNextStartedActivity below.
        idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        // Robolectric records the activity's base context for the receivers it registers.
        for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
            // Rewritten so that CallBroadcasts hands these receivers the activity itself, as
            // Android would.
            if (wrapper.context == activity.getBaseContext()) {
                wrapper.context = activity;
            }
        }
        // Runs the work the setup posted before the tests touch the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends a touch at {@code x, y} of the call screen's content view. */
    private static void touch(PhoneActivity activity, int action, float x, float y) {
        View content = activity.findViewById(R.id.container);
        int[] origin = new int[2];
        // Adding the content view's screen origin turns content coordinates into the screen
        // coordinates the decor view expects.
        content.getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, origin[0] + x, origin[1] + y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags across the call screen in small steps and lets the release animation run. */
    private static void swipe(PhoneActivity activity, float x0, float y0, float x1, float y1) {
        touch(activity, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten moves, each a tenth further along, so going from x 310 to 10 the moves land at 280,
        // 250 and so on down to 10.
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, x1, y1);
        // Gives the release animation 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void phoneRingsUpdatesCallerAndHangsUp() throws Exception {
        PhoneActivity activity = ring();
        TextView name = (TextView) activity.findViewById(R.id.caller_name);
        // Before any update, the caller's name view shows the number.
        assertEquals(NUMBER, name.getText().toString());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG serves as the caller photo asset.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        BundleDataItem update = callItem("update_call_info");
        update.getData().putString("displayName", "Ada");
        update.getData().putParcelable("photo", Asset.createFromBytes(png.toByteArray()));
        mPhone.putBundleItem(mPackage, update);
        ImageView photo = (ImageView) activity.findViewById(R.id.caller_photo);
        idleUntil(() -> "Ada".equals(name.getText().toString())
                && photo.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());

        // Deleting the item is expected to end the call on the watch and finish the screen.
        mPhone.deleteDataItem(mPackage, "incoming_call");
        idleUntil(activity::isFinishing);
    }

    @Test
    public void swipingInTheAcceptActionAnswers() throws Exception {
        PhoneActivity activity = ring();
        // Right to left across nearly the full width the qualifiers set.
        swipe(activity, 310, 20, 10, 20);
        assertEquals("accept_call", mPhone.awaitRpc(TIMEOUT).getString("command"));
        idleUntil(activity::isFinishing);
    }

    @Test
    public void swipingInTheRejectActionRejects() throws Exception {
        PhoneActivity activity = ring();
        // Left to right, the opposite direction to accepting.
        swipe(activity, 10, 20, 310, 20);
        assertEquals("reject_call", mPhone.awaitRpc(TIMEOUT).getString("command"));
    }

    @Test
    public void pickingAQuickReplySendsItToTheCaller() throws Exception {
        PhoneActivity activity = ring();
        View content = activity.findViewById(R.id.container);
        // Upward from 5 px above the bottom to 5 px below the top, which brings up the quick
        // replies.
        swipe(activity, 160, content.getHeight() - 5, 160, 5);
        ViewGroup messages = (ViewGroup) activity.findViewById(R.id.quick_reply_messages);
        View second = messages.getChildAt(1);
        int[] at = new int[2];
        int[] origin = new int[2];
        second.getLocationOnScreen(at);
        content.getLocationOnScreen(origin);
        // Centre of the second reply, relative to the content view as touch expects; child 1 pairs
        // with message [1] of the expected array.
        float x = at[0] - origin[0] + second.getWidth() / 2f;
        float y = at[1] - origin[1] + second.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);

        Bundle rpc = mPhone.awaitRpc(TIMEOUT);
        assertEquals("send_text", rpc.getString("command"));
        assertEquals(mApp.getResources().getStringArray(R.array.incomingcall_default_messages)[1],
                rpc.getString("message"));
        assertEquals(NUMBER, rpc.getString("phoneNumber"));
    }
}
