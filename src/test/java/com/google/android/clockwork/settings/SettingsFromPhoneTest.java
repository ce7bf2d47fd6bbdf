/*
 * Boots the watch through its own Application class, links a PhoneStandIn, and pushes a "settings"
 * bundle item tagged for the settings feature. The watch answers by starting settings services in
 * a fixed order: time zone, then 24-hour, then locale. After that it exchanges time RPCs with the
 * phone. nextSettingsIntent drains Robolectric's record of started services and keeps only
 * settings components, so each call returns the next one in order.
 */
package com.google.android.clockwork.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

/** Settings from the phone, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApp.App.class)
public class SettingsFromPhoneTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneStandIn mPhone;
    /**
     * Settings intents are drained in batches but returned one by one; the ones not yet returned
     * wait here for the next call.
     */
    private final List<Intent> mStarted = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Shuts down the phone and the watch together, including when a test failed before mPhone
        // was set.
        WatchApp.stop(mApp, mPhone);
    }

    /** The next start of a settings app's service by the watch. */
    private Intent nextSettingsIntent() throws InterruptedException {
        WatchApp.idleUntil(() -> {
            Intent intent;
            // getNextStartedService consumes each entry, so the loop drains all of them and keeps
            // only the settings ones.
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                // String.valueOf turns a null component into "null", so intents without a
                // component are skipped rather than throwing.
                if (String.valueOf(intent.getComponent()).contains("settings/")) {
                    mStarted.add(intent);
                }
            }
            return !mStarted.isEmpty();
        });
        // Oldest first, which keeps the order in which the watch started them.
        return mStarted.remove(0);
    }

    @Test
    public void phoneSettingsStartSettingsServicesAndTimeRpcsAreAnswered() throws Exception {
        mPhone = WatchApp.linkPhone(mApp);
        String pkg = mApp.getPackageName();
        BundleDataItem item = BundleDataItem.createWithName("settings").addTag("feature:settings");
        item.getData().putString("settings.TIME_ZONE", "Europe/Paris");
        item.getData().putBoolean("settings.IS_24_HOUR", true);
        item.getData().putString("settings.locale.LANGUAGE", "fr");
        item.getData().putString("settings.locale.COUNTRY", "FR");
        // An empty variant is sent and must not stop the locale from being applied.
        item.getData().putString("settings.locale.VARIANT", "");
        mPhone.putBundleItem(pkg, item);

        Intent tz = nextSettingsIntent();
        assertEquals("com.google.android.clockwork.settings.SET_TIMEZONE", tz.getAction());
        assertEquals("Europe/Paris", tz.getStringExtra("timezone"));
        Intent is24 = nextSettingsIntent();
        assertEquals("com.google.android.clockwork.settings.SET_24HOUR", is24.getAction());
        assertTrue(is24.getBooleanExtra("is24Hour", false));
        Intent locale = nextSettingsIntent();
        assertEquals("com.google.android.clockwork.settings.SET_LOCALE", locale.getAction());
        assertEquals("fr", locale.getStringExtra("locale.language"));
        assertEquals("FR", locale.getStringExtra("locale.country"));

        // The first item also asks the phone for its time (command 1), with the watch's clock.
        Bundle ask = WatchApp.blocking(() -> mPhone.awaitRpc(WatchApp.TIMEOUT));
        assertNotNull(ask);
        assertEquals("settings", ask.getString("rpc_feature"));
        assertEquals(1, ask.getInt("settings.COMMAND"));
        // The watch's clock at the moment it asked; it is sent back below to set the round trip.
        long homeTime = ask.getLong("settings.HOME_TIME");

        // Command 2 sets the time: the phone's plus half the round trip (400 ms; the test clock
        // stands still).
        Bundle answer = new Bundle();
        answer.putString("rpc_feature", "settings");
        answer.putInt("settings.COMMAND", 2);
        answer.putLong("settings.COMPANION_TIME", 1_000_000L);
        answer.putLong("settings.HOME_TIME", homeTime - 400);
        mPhone.sendRpc(pkg, answer);
        Intent time = nextSettingsIntent();
        assertEquals("com.google.android.clockwork.settings.SET_TIME", time.getAction());
        // HOME_TIME comes back 400 ms behind the still clock, so the round trip is 400 ms and half
        // of it is 200; 1_000_000 + 200 gives 1_000_200.
        assertEquals(1_000_200L, time.getLongExtra("currentTimeMillis", 0));

        // Command 0 asks the watch to request the time again.
        Bundle again = new Bundle();
        again.putString("rpc_feature", "settings");
        // No settings.COMMAND key is set at all; the watch treats the missing command as command
        // 0.
        mPhone.sendRpc(pkg, again);
        Bundle askAgain = WatchApp.blocking(() -> mPhone.awaitRpc(WatchApp.TIMEOUT));
        assertEquals(1, askAgain.getInt("settings.COMMAND"));
    }

    @Test
    public void languageWithoutCountryOrVariantIsApplied() throws Exception {
        mPhone = WatchApp.linkPhone(mApp);
        BundleDataItem item = BundleDataItem.createWithName("settings").addTag("feature:settings");
        item.getData().putString("settings.locale.LANGUAGE", "fr");
        mPhone.putBundleItem(mApp.getPackageName(), item);

        // The time zone and 24-hour intents are still started, even though the item carries
        // neither key.
        assertEquals("com.google.android.clockwork.settings.SET_TIMEZONE",
                nextSettingsIntent().getAction());
        assertEquals("com.google.android.clockwork.settings.SET_24HOUR",
                nextSettingsIntent().getAction());
        Intent locale = nextSettingsIntent();
        assertEquals("com.google.android.clockwork.settings.SET_LOCALE", locale.getAction());
        assertEquals("fr", locale.getStringExtra("locale.language"));
        // A missing country arrives as an empty string rather than null.
        assertEquals("", locale.getStringExtra("locale.country"));
        // The steps after the locale run too: the watch asks the phone for its time.
        Bundle ask = WatchApp.blocking(() -> mPhone.awaitRpc(WatchApp.TIMEOUT));
        assertEquals(1, ask.getInt("settings.COMMAND"));
    }
}
