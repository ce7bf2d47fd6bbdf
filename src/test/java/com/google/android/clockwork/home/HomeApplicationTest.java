/*
 * Checks that the watch application, started by Robolectric with the test App class, registers a
 * fixed set of feature listeners on ClockworkHost's dispatcher, brings up HomeActivity with its
 * stream container, and swaps the mic icon to the voice-search drawable once a phone is linked. It
 * then fails on any log line at ERROR or above, apart from a short list of known messages. The
 * linked phone is kept in a field so tearDown can hand it to WatchApp.stop with the app after
 * every run.
 */
package com.google.android.clockwork.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.clockwork.node.ClockworkHost;
import com.google.android.clockwork.phone.PhoneStandIn;
import com.google.android.clockwork.testing.WatchApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The program's start: every feature registered, the home screen up, the phone linked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class HomeApplicationTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneStandIn mPhone;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed; mPhone is still null here if the test stopped
        // before linkPhone.
        WatchApp.stop(mApp, mPhone);
    }

    @Test
    public void startsWithEveryFeatureAndShowsThePhoneLinkOnTheHomeScreen() throws Exception {
        // Private fields are read by reflection, so renaming them breaks this test only when it
        // runs, not when it compiles.
        Object dispatcher = ReflectionHelpers.getField(ClockworkHost.getInstance(),
                "mListenerDispatcher");
        Map<String, ?> features = ReflectionHelpers.getField(dispatcher, "mFeatureListeners");
        // The TreeSet sorts the keys, which makes the comparison independent of the map's
        // iteration order; adding or removing a feature means editing this expected list.
        assertEquals("[bridger, bugreport, clockwork_proxy, experiment_manager, incomingcall, "
                + "mediacontrols, settings]", new TreeSet<>(features.keySet()).toString());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The mic view is looked up before linking so the wait below polls the same view that the
        // link updates.
        ImageView mic = home.findViewById(R.id.cuecard_stream_item);
        assertNotNull(home.findViewById(R.id.stream_container));
        mPhone = WatchApp.linkPhone(mApp);
        // Polls until the drawable's source resource id becomes the voice-search icon.
        WatchApp.idleUntil(() -> shadowOf(mic.getDrawable()).getCreatedFromResId()
                == R.drawable.ic_voice_search);

        List<String> errors = new ArrayList<>();
        // ShadowLog holds every message logged during this test, including messages from startup.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // StrictMode (on in every non-user build) reports the test host's contexts, the
            // finalizer reports wake locks of earlier tests' screens in this JVM, and the proxy
            // reports the device's native proxy service, which this host lacks.
            if (item.type >= Log.ERROR && !item.tag.equals("StrictMode")
                    && !item.tag.equals("ContextImpl")
                    && !item.msg.startsWith("WakeLock finalized")
                    && !item.msg.equals("Failed to getService ClockworkProxyNativeService")) {
                errors.add(item.tag + ": " + item.msg);
            }
        }
        // Comparing against an empty list makes a failure print every unexpected message at once.
        assertEquals(new ArrayList<String>(), errors);
    }
}
