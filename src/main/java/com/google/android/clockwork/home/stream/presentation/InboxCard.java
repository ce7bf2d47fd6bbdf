/*
 * Shows an inbox-style notification with a title, up to three of its text lines and an optional
 * sub text. Its Factory chooses it whenever the notification carries EXTRA_TEXT_LINES.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.StreamletCard;
import com.google.android.clockwork.home.stream.Typefaces;

/**
 * A card which shows an inbox style message.
 */
public class InboxCard extends StreamletCard {

    public static class Factory extends StreamletCardFactory {
        @Override
        public StreamletCard maybeBuildCard(Context context, String sourcePackage,
                Notification payload, int myIndex) {
            Bundle extras = NotificationCompat.getExtras(payload);
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            // Any non-null line array qualifies, even an empty one, which then shows only the
            // title and sub text.
            if (lines != null) {
                return new InboxCard(context, payload);
            }
            return null;
        }
    }

    public InboxCard(Context context, Notification notif) {
        super(context);
        Bundle extras = NotificationCompat.getExtras(notif);
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // The array is expected to be non-null here; the Factory builds this card only when it is
        // present.
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);

        View view = LayoutInflater.from(context).inflate(R.layout.inbox_card, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);

        // Fills the views named line0, line1 and line2, found by name at runtime. Five lines show
        // the first three, and two lines fill only line0 and line1.
        for (int i = 0; i < 3 && i < lines.length; i++) {
            int id = context.getResources().getIdentifier("line" + i, "id", context.getPackageName());
            TextView lineText = (TextView) view.findViewById(id);
            lineText.setTypeface(Typefaces.getRobotoCondensedLight());
            lineText.setText(lines[i]);
        }
        // The sub text view is set only when a sub text exists; otherwise it keeps its layout
        // contents.
        if (subText != null) {
            TextView subTextView = (TextView) view.findViewById(R.id.more_emails_text);
            subTextView.setText(subText);
        }
        setContentView(view);
        // The icon overlay is shown unless the notification hints that its icon should be hidden.
        setHasIconOverlay(!WearableNotifications.getHintHideIcon(notif));
    }
}
