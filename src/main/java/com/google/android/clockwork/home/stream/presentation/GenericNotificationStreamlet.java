/*
 * Turns a stream item's notification, or a bundle of them, into the pages of a streamlet in the
 * stream. onStreamItemChange chooses between a single flow of pages and a stack of flows.
 * buildPages asks an ordered list of card factories for each content page, then adds one page per
 * wearable action and, unless a factory claimed it, a page that sends the content intent. The
 * shared flag mShowContentIntentAction is reset by buildPages and may be cleared by createPage
 * while pages are built. Intents that need remote input are wrapped so that they first open
 * RemoteInputActivity.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preview.support.wearable.notifications.RemoteInput;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.notifications.RemoteInputActivity;
import com.google.android.clockwork.home.stream.Streamlet;
import com.google.android.clockwork.home.stream.StreamletAction;
import com.google.android.clockwork.home.stream.StreamletCard;
import com.google.android.clockwork.home.stream.StreamletPage;
import com.google.android.clockwork.home.util.Util;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.bridger.StreamItemConverter;
import com.google.android.clockwork.utils.ImageUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/***
 * Displays a generic notification in the stream.
 */
public class GenericNotificationStreamlet extends Streamlet {

    /** When true, we will display a page for the content intent of the notification. */
    private boolean mShowContentIntentAction = true;

    /**
     * Shared by all instances and filled on first use by getCardFactories; the array order decides
     * which factory wins.
     */
    private static StreamletCardFactory[] sCardFactories;

    /**
     * Supplies the request codes for the wrapper pending intents built in
     * maybeWrapPendingIntentForRemoteInputs.
     */
    private final StreamItemConverter.PendingIntentRequestCodeGenerator mPendingIntentRequestCodeGenerator;

    /** Stored for convenience purposes */
    protected final Context mContext;

    /**
     * Creates a new streamlet for the given bundle of notifications.
     *
     * @param context the context
     * @param item stream item of this streamlet
     * @param bundledItems items for the other streamlets in this bundle
     * @param pendingIntentGenerator intent request code generator used to obtain request codes
     *                               unique within a bridging session
     */
    public GenericNotificationStreamlet(Context context,
            StreamItem item,
            List<StreamItem> bundledItems,
            StreamItemConverter.PendingIntentRequestCodeGenerator pendingIntentGenerator) {
        super(context, item.id);
        mContext = context;
        mPendingIntentRequestCodeGenerator = pendingIntentGenerator;
        // Builds the initial pages, so mContext and the request code generator must already be
        // set; createPage and the remote-input wrapping both read them.
        onStreamItemChange(item, bundledItems);
    }

    /**
     * Rebuilds the pages of this streamlet, either as a single flow or as a stack of flows
     * when more than one item is bundled.
     */
    @Override
    public void onStreamItemChange(StreamItem item, List<StreamItem> bundledItems) {
        Notification notification = item.notification;
        String sourcePackage = item.id.packageName;

        // Dismissable only when the FLAG_ONGOING_EVENT bit is clear, so ongoing notifications
        // cannot be swiped away.
        setDismissable((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0);

        if (bundledItems.isEmpty()) {
            displayPages(sourcePackage, notification);
        } else if (bundledItems.size() == 1) {
            // With exactly one bundled item, that item's notification is shown as a plain flow
            // rather than the item's own notification.
            displayPages(sourcePackage, bundledItems.get(0).notification);
        } else {
            // Two or more bundled items become a stack, with the item's own notification acting as
            // the summary.
            displayStack(sourcePackage, notification, bundledItems);
        }
    }

    private void displayStack(String sourcePackage,
            Notification summaryNotification,
            List<StreamItem> bundledItems) {
        List<List<StreamletPage>> flows = new ArrayList<List<StreamletPage>>();
        for (StreamItem item : bundledItems) {
            // Each bundled notification gets its own flow, built exactly as a single notification
            // would be.
            flows.add(buildPages(sourcePackage, item.notification));
        }

        List<StreamletPage> actions = new ArrayList<StreamletPage>();
        // Only the summary's actions are shown, as action pages shared by the whole stack.
        int actionCount = WearableNotifications.getActionCount(summaryNotification);
        for (int i = 0; i < actionCount; ++i) {
            actions.add(createActionPage(mContext, sourcePackage, summaryNotification, i));
        }

        // A stack always gets a background from the summary, while displayPages sets one only when
        // its first card asks for it.
        setBackground(mContext, summaryNotification);
        setPageStack(flows, actions);
    }

    private void displayPages(String sourcePackage, Notification notification) {
        List<StreamletPage> pages = buildPages(sourcePackage, notification);

        boolean shouldShowBackgroundNow = false;
        // setBackground is called only when the first page is a card that requests a background.
        if (pages.size() > 0) {
            StreamletPage firstPage = pages.get(0);
            if (firstPage instanceof StreamletCard
                    && ((StreamletCard) firstPage).shouldShowBackground()) {
                shouldShowBackgroundNow = true;
            }
        }
        if (shouldShowBackgroundNow) {
            setBackground(mContext, notification);
        }
        setPages(pages);
    }

    private List<StreamletPage> buildPages(String sourcePackage, Notification notification) {
        List<StreamletPage> result = new ArrayList<StreamletPage>();
        int currentPage = 0;
        // Each notification shows the content-intent page unless one of its own cards handles it.
        mShowContentIntentAction = true;
        // Page indices count from 0 across the primary and extra pages: a notification with two
        // extra pages gives indices 0, 1 and 2, and action pages take no index.
        StreamletCard primaryPage = createPage(currentPage++, sourcePackage, notification);
        result.add(primaryPage);

        if (primaryPage.getHasIconOverlay()) {
            // The icon is looked up only for cards that show an icon overlay, and a null result
            // leaves the card without one.
            Bitmap icon = pickIcon(sourcePackage, notification);
            if (icon != null) {
                primaryPage.setIcon(icon);
            }
        }

        Notification[] otherPages = WearableNotifications.getPages(notification);
        if (otherPages != null) {
            for (Notification otherPagePayload : otherPages) {
                result.add(createPage(currentPage++, sourcePackage, otherPagePayload));
            }
        }

        int actionCount = WearableNotifications.getActionCount(notification);
        for (int i = 0; i < actionCount; ++i) {
            result.add(createActionPage(mContext, sourcePackage, notification, i));
        }

        // Example: two extra pages, one action and a content intent give five pages, namely three
        // cards, one action page and one open page. The open page is dropped when there is no
        // content intent or when a factory that handles content intents built any of this
        // notification's cards.
        if (notification.contentIntent != null && mShowContentIntentAction) {
            result.add(createOpenContentIntentPage(mContext, sourcePackage, notification));
        }

        return result;
    }

    /**
     * Override to add your own cards.
     */
    protected StreamletCard createPage(int page, String sourcePackage, Notification payload) {
        // Factories are tried in order and the first non-null card wins. SimpleCard.Factory comes
        // last and never returns null, so this list always yields a card.
        for (StreamletCardFactory factory : getCardFactories()) {
            StreamletCard card = factory.maybeBuildCard(mContext, sourcePackage, payload, page);
            if (card != null) {
                if (factory.handlesContentIntent()) {
                    // Clearing the shared flag makes buildPages skip the content-intent page for
                    // this whole notification.
                    mShowContentIntentAction = false;
                }
                return card;
            }
        }
        return null;
    }

    private StreamletCardFactory[] getCardFactories() {
        if (sCardFactories == null) {
            sCardFactories = new StreamletCardFactory[] {
                    HostedStreamletCardFactory.getInstance(),
                    new CustomDisplayCard.Factory(),
                    new ChronometerCard.Factory(),
                    new InboxCard.Factory(),
                    new BigActionCard.Factory(),
                    new SimpleCard.Factory(),
            };
        }
        return sCardFactories;
    }

    /**
     * Override to supply your own strategy for making a icon.
     */
    protected Bitmap pickIcon(String sourcePackage, Notification notification) {
        // An icon bitmap in the extras takes precedence over the notification's icon resource,
        // which is loaded from the source package and may still come back null.
        Bitmap icon = NotificationCompat.getExtras(notification).getParcelable(
                "com.google.android.wearablepreview.stream.ICON_BITMAP");
        if (icon == null && notification.icon != 0) {
            icon = loadBitmapFromResources(mContext, sourcePackage, notification.icon);
        }
        return icon;
    }

    private StreamletPage createActionPage(Context context, String sourcePackage,
            Notification payload, int actionNum) {
        WearableNotifications.Action action = WearableNotifications.getAction(payload, actionNum);
        RemoteInput[] inputs = action.getRemoteInputs();
        // When the action needs remote input, a click opens the input activity instead of firing
        // the action directly.
        final PendingIntent actionIntent = maybeWrapPendingIntentForRemoteInputs(
                    context, action.actionIntent, inputs);

        StreamletAction card = new StreamletAction(context);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // actionIntent is null when the action has no intent and no remote inputs, and
                    // then a click does nothing.
                    if (actionIntent != null) {
                        actionIntent.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    // the sender has already canceled the event
                }
            }
        });

        Bitmap icon = null;
        // The icon resource is tried first and the ACTION_ICON_BITMAP extra is the fallback; with
        // neither, no icon is set.
        if (action.icon != 0) {
            icon = loadBitmapFromResources(context, sourcePackage, action.icon);
        }
        if (icon == null && action.extras != null) {
            icon = action.extras.getParcelable(
                    "com.google.android.wearablepreview.stream.ACTION_ICON_BITMAP");
        }
        if (icon != null) {
            card.setIcon(icon);
        }
        card.setActionLabel(action.title);
        return card;
    }

    /**
     * Makes a Page which will send the given contentIntent when clicked.
     */
    private StreamletPage createOpenContentIntentPage(Context context, String sourcePackage,
            Notification notification) {
        StreamletAction card = new StreamletAction(context);
        RemoteInput[] inputs = WearableNotifications.getContentIntentRemoteInputs(notification);
        final PendingIntent contentIntent = maybeWrapPendingIntentForRemoteInputs(context,
                notification.contentIntent, inputs);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // buildPages calls this method only when the notification's content intent is
                    // non-null.
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // the sender has already canceled the event.
                }
            }
        });
        // The icon is the same for both labels; only the text differs.
        card.setIcon(R.drawable.ic_reply_white_24dp);

        // If the notification requires remote input, the page is labelled as a reply
        // instead of as opening the content on the phone.
        if (inputs != null && inputs.length > 0) {
            card.setActionLabel(R.string.reply);
        } else {
            card.setActionLabel(R.string.open_on_phone);
        }
        return card;
    }

    private PendingIntent maybeWrapPendingIntentForRemoteInputs(Context context,
            PendingIntent ultimatePendingIntent, RemoteInput[] inputs) {
        // A non-empty input array triggers wrapping, while null or empty passes the intent through
        // unchanged.
        if (inputs != null && inputs.length > 0) {
            Intent formFillerIntent = new Intent(mContext, RemoteInputActivity.class);
            formFillerIntent.putParcelableArrayListExtra(
                    "remote_inputs", Lists.newArrayList(inputs));
            formFillerIntent.putExtra("pending_intent",
                    ultimatePendingIntent);
            // Each wrapper gets a fresh request code because PendingIntent matching ignores
            // extras, and with flags 0 an existing match would keep its old extras. Reusing a code
            // could deliver another page's inputs or target.
            return PendingIntent.getActivity(context,
                    mPendingIntentRequestCodeGenerator.getNextPendingIntentRequestCode(),
                    formFillerIntent, 0);
        } else {
            // The original pending intent is returned as is, which may be null for an action
            // without an intent.
            return ultimatePendingIntent;
        }
    }

    /**
     * Loads a bitmap from the named package's resources.
     */
    private Bitmap loadBitmapFromResources(Context context, String packageName, int resId) {
        Resources r;
        try {
            // A package that is not installed here, such as one on the phone, or a missing or
            // undecodable resource only logs and returns null.
            r = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("GenericNotifStreamlet", "loadBitmapFromResources: failed to get resources for "
                    + packageName, e);
            return null;
        }
        // decodeResource returns null when the resource is missing or cannot be decoded, and
        // callers treat null as no icon.
        Bitmap b = BitmapFactory.decodeResource(r, resId);
        if (b == null) {
            Log.w("GenericNotifStreamlet", "Could not load bitmap resource " + resId
                    + " from package " + packageName);
        }
        return b;
    }

    protected void setBackground(Context context, Notification payload) {
        Bundle extras = NotificationCompat.getExtras(payload);
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The background is chosen in this order: the big picture, then a blurred large icon, then
        // plain black.
        Bitmap bgImage = extras.getParcelable(Notification.EXTRA_PICTURE);
        if (bgImage == null) {
            Bitmap largeIcon = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
            // Monochrome large icons are skipped, so they fall through to the black background.
            if (largeIcon != null && !ImageUtils.isMonochrome(largeIcon)) {
                // TODO: Consider adding a pref for this ^
                bgImage = Util.createBlurredBackground(context, largeIcon,
                        3, displayHeight);
            }
        }
        if (bgImage == null) {
            // The fallback is a solid black bitmap, so a background is always set.
            bgImage = ImageUtils.createSolidBackground(1, Color.BLACK);
        }
        setStreamBackground(new BitmapDrawable(context.getResources(), bgImage));
    }
}
