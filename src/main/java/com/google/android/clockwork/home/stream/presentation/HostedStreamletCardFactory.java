/*
 * Builds cards for notifications posted by this app itself that carry a wearable display intent.
 * The single shared instance unwraps the Intent behind the display PendingIntent by reflection on
 * hidden framework classes. It then offers that Intent to the registered child factories in list
 * order and returns the first card any of them builds. Every miss returns null, whether the
 * package differs, there is no display intent or no child builds a card, so the next factory in
 * GenericNotificationStreamlet's list is tried.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.util.Log;

import com.google.android.clockwork.home.stream.StreamletCard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates StreamletCards for custom display notifications.
 */
public class HostedStreamletCardFactory extends StreamletCardFactory {

    /** Implemented by child factories of this factory. */
    public interface DisplayIntentCardFactory {

        /** Builds a streamlet card for the given display activity intent. */
        StreamletCard maybeBuildCard(Context context, Intent displayIntent);
    }

    // Singleton instance
    private static HostedStreamletCardFactory sInstance;

    /**
     * Child factories consulted in order by maybeBuildCard; only the first non-null result is
     * used.
     */
    private final List<DisplayIntentCardFactory> mChildren = new ArrayList<DisplayIntentCardFactory>();

    private HostedStreamletCardFactory() {
    }

    public static HostedStreamletCardFactory getInstance() {
        // The singleton is created lazily on the first request.
        if (sInstance == null) {
            sInstance = new HostedStreamletCardFactory();
        }
        return sInstance;
    }

    @Override
    public StreamletCard maybeBuildCard(Context context, String sourcePackage, Notification payload,
            int myIndex) {
        // Only notifications posted by this app are handled.
        if (!context.getPackageName().equals(sourcePackage)) {
            return null;
        }

        PendingIntent displayIntentSender = WearableNotifications.getDisplayIntent(payload);
        if (displayIntentSender == null) {
            return null;
        }

        // This may be null when extraction fails or the sender does not start an activity, and the
        // children still receive it.
        Intent displayIntent = getIntentForPendingIntent(displayIntentSender);

        for (DisplayIntentCardFactory subFactory : mChildren) {
            StreamletCard card = subFactory.maybeBuildCard(context, displayIntent);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /**
     * Extracts the activity intent wrapped by the given pending intent.
     *
     * <p>This depends on private APIs accessed through reflection; returns null if the pending
     * intent is not for an activity or the intent cannot be extracted.
     */
    private Intent getIntentForPendingIntent(PendingIntent pendingIntent) {
        try {
            // Gets the default activity manager through its static getDefault method, which is why
            // invoke is given a null receiver.
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultAm = activityManagerNative.getMethod("getDefault");
            Class<?> iam = Class.forName("android.app.IActivityManager");
            Object am = getDefaultAm.invoke(null);

            Class<?> iis = Class.forName("android.content.IIntentSender");
            Method getTarget = PendingIntent.class.getMethod("getTarget");
            // getTarget exposes the IIntentSender behind the PendingIntent, which is the argument
            // type both activity manager methods take.
            Object intentSender = getTarget.invoke(pendingIntent);

            Method isIntentSenderAnActivity = iam.getMethod("isIntentSenderAnActivity", iis);
            // Only senders that start an activity are unwrapped; any other sender logs a warning
            // and the method returns null.
            if ((Boolean) isIntentSenderAnActivity.invoke(am, intentSender)) {

                Method getIntentForIntentSender = iam.getMethod("getIntentForIntentSender", iis);
                return (Intent) getIntentForIntentSender.invoke(am, intentSender);
            } else {
                Log.w("HostedCardFactory", "IntentSender is not for an activity");
            }
        } catch (NoSuchMethodException e) {
            // Each reflection failure logs the same warning and falls through to return null.
            Log.w("HostedCardFactory", "Could not extract intent from pending intent", e);
        } catch (IllegalAccessException e) {
            Log.w("HostedCardFactory", "Could not extract intent from pending intent", e);
        } catch (InvocationTargetException e) {
            Log.w("HostedCardFactory", "Could not extract intent from pending intent", e);
        } catch (ClassNotFoundException e) {
            Log.w("HostedCardFactory", "Could not extract intent from pending intent", e);
        }
        return null;
    }
}
