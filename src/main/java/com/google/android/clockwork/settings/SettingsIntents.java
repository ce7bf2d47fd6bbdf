/*
 * Builds explicit intents for the settings services. Time, time zone and 24-hour changes all go to
 * the time service component and are told apart by their action, while locale changes go to a
 * separate locale service. Each builder is static and returns a new intent that carries its values
 * as extras.
 */
package com.google.android.clockwork.settings;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

public class SettingsIntents {
    private static final ComponentName TIME_SERVICE_COMPONENT = new ComponentName("com.google.android.wearablepreview.settings", "com.google.android.clockwork.settings.TimeService");
    public static final ComponentName AIRPLANE_MODE_SERVICE_COMPONENT = new ComponentName("com.google.android.wearablepreview.settings", "com.google.android.clockwork.settings.AirplaneModeService");
    private static final ComponentName LOCALE_SERVICE_COMPONENT = new ComponentName("com.google.android.wearablepreview.settings", "com.google.android.wearablepreview.settings.LocaleService");

    /**
     * Shared by the three time intents, so the action is the only thing that tells them apart.
     */
    private static Intent getBaseTimeIntent(String action) {
        return new Intent(action).setComponent(TIME_SERVICE_COMPONENT);
    }

    /**
     * currentTimeMillis is the time to set; sentAtTime is the elapsed-realtime value the caller
     * passes in, which SettingsDataItemReader.updateTime reads just before building the intent.
     */
    public static Intent getSetTimeIntent(long currentTimeMillis, long sentAtTime) {
        return getBaseTimeIntent("com.google.android.clockwork.settings.SET_TIME").putExtra("currentTimeMillis", currentTimeMillis).putExtra("sentAtTime", sentAtTime);
    }

    public static Intent getSetTimeZoneIntent(String timezone) {
        return getBaseTimeIntent("com.google.android.clockwork.settings.SET_TIMEZONE").putExtra("timezone", timezone);
    }

    public static Intent getSetIs24HourIntent(boolean is24Hour) {
        return getBaseTimeIntent("com.google.android.clockwork.settings.SET_24HOUR").putExtra("is24Hour", is24Hour);
    }

    public static Intent getSetLocaleIntent(Locale locale) {
        // Splits the locale into language, country and variant extras, the same three parts the
        // reader joined into it.
        return new Intent("com.google.android.clockwork.settings.SET_LOCALE").setComponent(LOCALE_SERVICE_COMPONENT).putExtra("locale.language", locale.getLanguage()).putExtra("locale.country", locale.getCountry()).putExtra("locale.variant", locale.getVariant());
    }
}
