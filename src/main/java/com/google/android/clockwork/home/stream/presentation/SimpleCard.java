/*
 * Shows a notification's title and text as an expandable card. Its Factory accepts every payload,
 * so it serves as the fallback when earlier factories decline.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.StreamletCard;
import com.google.android.clockwork.home.stream.Typefaces;

/**
 * Card presentation for basic notifications that use android.app.Notification.Builder.
 */
public class SimpleCard extends StreamletCard {

    public static class Factory extends StreamletCardFactory {
        @Override
        public StreamletCard maybeBuildCard(Context context, String sourcePackage,
                Notification payload, int myIndex) {
            // This never returns null, so any factory listed after this one would never be
            // reached.
            return new SimpleCard(context, payload);
        }
    }

    public SimpleCard(Context context, Notification notification) {
        super(context);
        Bundle extras = NotificationCompat.getExtras(notification);
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);

        View view = inflateContentView(R.layout.simple_card);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setText(title);
        t = (TextView) view.findViewById(R.id.text);
        // Only the body text uses Roboto Condensed Light; the title keeps the layout's typeface.
        t.setTypeface(Typefaces.getRobotoCondensedLight());
        t.setText(text);

        setContentView(view);
        setExpandable(true);
        // The icon overlay follows the hide-icon hint, as in InboxCard.
        setHasIconOverlay(!WearableNotifications.getHintHideIcon(notification));
    }
}
