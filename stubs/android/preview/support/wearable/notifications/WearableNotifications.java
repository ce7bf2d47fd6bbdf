// Stand-in for the preview wearable library's android.preview.support.wearable.notifications.WearableNotifications: wearable options kept in, and read back from, the notification's extras.
package android.preview.support.wearable.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The options are stored as platform types only (Bundles, PendingIntents, Notifications), so the
 * extras stay readable wherever the notification is unparcelled.
 */
public class WearableNotifications {
    private static final String KEY_ACTIONS = "android.preview.support.wearable.actions";
    private static final String KEY_CONTENT_INTENT_REMOTE_INPUTS =
            "android.preview.support.wearable.contentIntentRemoteInputs";
    private static final String KEY_PAGES = "android.preview.support.wearable.pages";
    private static final String KEY_GROUP_KEY = "android.preview.support.wearable.groupKey";
    private static final String KEY_GROUP_ORDER = "android.preview.support.wearable.groupOrder";
    private static final String KEY_BIG_ACTION_ICON =
            "android.preview.support.wearable.bigActionIcon";
    private static final String KEY_BIG_ACTION_SUBTEXT =
            "android.preview.support.wearable.bigActionSubtext";
    private static final String KEY_HINT_HIDE_ICON =
            "android.preview.support.wearable.hintHideIcon";
    private static final String KEY_DISPLAY_INTENT =
            "android.preview.support.wearable.displayIntent";
    private static final String KEY_MIN_PRIORITY = "android.preview.support.wearable.minPriority";

    private WearableNotifications() {}

    /** A notification without wearable actions has its own Notification.actions as its actions. */
    public static int getActionCount(Notification notification) {
        ArrayList<Bundle> actions = notification.extras.getParcelableArrayList(KEY_ACTIONS);
        if (actions == null) {
            return notification.actions == null ? 0 : notification.actions.length;
        }
        return actions.size();
    }

    public static Action getAction(Notification notification, int actionIndex) {
        ArrayList<Bundle> actions = notification.extras.getParcelableArrayList(KEY_ACTIONS);
        if (actions == null) {
            Notification.Action action = notification.actions[actionIndex];
            return new Action(action.icon, action.title, action.actionIntent, action.getExtras(),
                    null);
        }
        return Action.fromBundle(actions.get(actionIndex));
    }

    /** The extra pages shown after the main one; empty if there are none. */
    public static Notification[] getPages(Notification notification) {
        Parcelable[] stored = notification.extras.getParcelableArray(KEY_PAGES);
        if (stored == null) {
            return new Notification[0];
        }
        Notification[] pages = new Notification[stored.length];
        for (int i = 0; i < stored.length; i++) {
            pages[i] = (Notification) stored[i];
        }
        return pages;
    }

    /** The inputs asked for before the content intent is sent, or null if none. */
    public static RemoteInput[] getContentIntentRemoteInputs(Notification notification) {
        return remoteInputsFromBundles(
                notification.extras.<Bundle>getParcelableArrayList(
                        KEY_CONTENT_INTENT_REMOTE_INPUTS));
    }

    /** Null when the notification is in no group. */
    public static String getGroupKey(Notification notification) {
        return notification.extras.getString(KEY_GROUP_KEY);
    }

    /** The order within the group; -1 marks the group's summary. */
    public static int getGroupOrder(Notification notification) {
        return notification.extras.getInt(KEY_GROUP_ORDER, 0);
    }

    /** The big action icon's resource id in the posting package, or 0. */
    public static int getBigActionIcon(Notification notification) {
        return notification.extras.getInt(KEY_BIG_ACTION_ICON, 0);
    }

    public static CharSequence getBigActionSubtext(Notification notification) {
        return notification.extras.getCharSequence(KEY_BIG_ACTION_SUBTEXT);
    }

    public static boolean getHintHideIcon(Notification notification) {
        return notification.extras.getBoolean(KEY_HINT_HIDE_ICON, false);
    }

    /** The activity to show inside the card instead of the standard content, or null. */
    public static PendingIntent getDisplayIntent(Notification notification) {
        return notification.extras.getParcelable(KEY_DISPLAY_INTENT);
    }

    private static Bundle remoteInputToBundle(RemoteInput remoteInput) {
        Bundle b = new Bundle();
        b.putString("returnKey", remoteInput.returnKey);
        b.putString("label", remoteInput.label);
        b.putStringArray("choices", remoteInput.choices);
        b.putBoolean("allowFreeFormInput", remoteInput.allowFreeFormInput);
        return b;
    }

    private static ArrayList<Bundle> remoteInputsToBundles(Iterable<RemoteInput> remoteInputs) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        for (RemoteInput remoteInput : remoteInputs) {
            bundles.add(remoteInputToBundle(remoteInput));
        }
        return bundles;
    }

    private static RemoteInput[] remoteInputsFromBundles(ArrayList<Bundle> bundles) {
        if (bundles == null) {
            return null;
        }
        RemoteInput[] remoteInputs = new RemoteInput[bundles.size()];
        for (int i = 0; i < remoteInputs.length; i++) {
            Bundle b = bundles.get(i);
            RemoteInput.Builder builder = new RemoteInput.Builder(b.getString("returnKey"))
                    .setLabel(b.getString("label"))
                    .setAllowFreeFormInput(b.getBoolean("allowFreeFormInput"));
            builder.setChoices(b.getStringArray("choices"));
            remoteInputs[i] = builder.build();
        }
        return remoteInputs;
    }

    /** An action shown on the wearable, with the inputs asked for before its intent is sent. */
    public static class Action {
        public final int icon;
        public final CharSequence title;
        public final PendingIntent actionIntent;
        public final Bundle extras;
        private final RemoteInput[] mRemoteInputs;

        private Action(int icon, CharSequence title, PendingIntent actionIntent, Bundle extras,
                RemoteInput[] remoteInputs) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
            this.extras = extras;
            mRemoteInputs = remoteInputs;
        }

        /** Null if the action asks for no input. */
        public RemoteInput[] getRemoteInputs() {
            return mRemoteInputs;
        }

        private Bundle toBundle() {
            Bundle b = new Bundle();
            b.putInt("icon", icon);
            b.putCharSequence("title", title);
            b.putParcelable("actionIntent", actionIntent);
            b.putBundle("extras", extras);
            if (mRemoteInputs != null) {
                b.putParcelableArrayList("remoteInputs",
                        remoteInputsToBundles(Arrays.asList(mRemoteInputs)));
            }
            return b;
        }

        private static Action fromBundle(Bundle b) {
            return new Action(b.getInt("icon"), b.getCharSequence("title"),
                    (PendingIntent) b.getParcelable("actionIntent"), b.getBundle("extras"),
                    remoteInputsFromBundles(b.<Bundle>getParcelableArrayList("remoteInputs")));
        }

        public static class Builder {
            private final int mIcon;
            private final CharSequence mTitle;
            private final PendingIntent mIntent;
            private final Bundle mExtras = new Bundle();
            private final ArrayList<RemoteInput> mRemoteInputs = new ArrayList<RemoteInput>();

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                mIcon = icon;
                mTitle = title;
                mIntent = intent;
            }

            public Bundle getExtras() {
                return mExtras;
            }

            public Builder addRemoteInput(RemoteInput input) {
                mRemoteInputs.add(input);
                return this;
            }

            public Action build() {
                RemoteInput[] remoteInputs = mRemoteInputs.isEmpty()
                        ? null : mRemoteInputs.toArray(new RemoteInput[mRemoteInputs.size()]);
                return new Action(mIcon, mTitle, mIntent, mExtras, remoteInputs);
            }
        }
    }

    /**
     * Adds the wearable options to a NotificationCompat.Builder. The wrapped builder may still be
     * changed until build().
     */
    public static class Builder {
        private final NotificationCompat.Builder mBuilder;
        private final Bundle mExtras = new Bundle();
        private final ArrayList<Bundle> mActions = new ArrayList<Bundle>();
        private final ArrayList<RemoteInput> mContentIntentRemoteInputs =
                new ArrayList<RemoteInput>();
        private final ArrayList<Notification> mPages = new ArrayList<Notification>();

        public Builder(NotificationCompat.Builder builder) {
            mBuilder = builder;
        }

        /** Extras merged into the built notification's extras. */
        public Bundle getExtras() {
            return mExtras;
        }

        public Builder setLocalOnly(boolean localOnly) {
            mBuilder.setLocalOnly(localOnly);
            return this;
        }

        public Builder addAction(Action action) {
            mActions.add(action.toBundle());
            return this;
        }

        public Builder addRemoteInputForContentIntent(RemoteInput input) {
            mContentIntentRemoteInputs.add(input);
            return this;
        }

        public Builder addPage(Notification page) {
            mPages.add(page);
            return this;
        }

        public Builder setGroup(String groupKey, int groupOrder) {
            mExtras.putString(KEY_GROUP_KEY, groupKey);
            mExtras.putInt(KEY_GROUP_ORDER, groupOrder);
            return this;
        }

        public Builder setBigActionIcon(int icon, CharSequence subtext) {
            mExtras.putInt(KEY_BIG_ACTION_ICON, icon);
            mExtras.putCharSequence(KEY_BIG_ACTION_SUBTEXT, subtext);
            return this;
        }

        public Builder setHintHideIcon(boolean hintHideIcon) {
            mExtras.putBoolean(KEY_HINT_HIDE_ICON, hintHideIcon);
            return this;
        }

        /** Marks the notification to be shown at minimum priority, on the wearable only. */
        public Builder setMinPriority() {
            mExtras.putBoolean(KEY_MIN_PRIORITY, true);
            return this;
        }

        public Notification build() {
            if (!mActions.isEmpty()) {
                mExtras.putParcelableArrayList(KEY_ACTIONS, mActions);
            }
            if (!mContentIntentRemoteInputs.isEmpty()) {
                mExtras.putParcelableArrayList(KEY_CONTENT_INTENT_REMOTE_INPUTS,
                        remoteInputsToBundles(mContentIntentRemoteInputs));
            }
            if (!mPages.isEmpty()) {
                mExtras.putParcelableArray(KEY_PAGES,
                        mPages.toArray(new Notification[mPages.size()]));
            }
            Notification notification = mBuilder.build();
            notification.extras.putAll(mExtras);
            return notification;
        }
    }
}
