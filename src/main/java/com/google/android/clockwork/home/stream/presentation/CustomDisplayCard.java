/*
 * Fills a card with an embedded activity launched from the notification's display intent, and
 * shows the icon overlay unless the notification hints to hide it. The Factory builds the card
 * only when the notification carries a display intent, on any page.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.ActivityView;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.view.ViewGroup;

import com.google.android.clockwork.home.stream.StreamletCard;

public class CustomDisplayCard extends StreamletCard {
  public CustomDisplayCard(Context context, final Notification notif, PendingIntent displayIntent) {
    super(context);
    // ActivityView hosts another app's activity inside this view, sized here to match the card.
    ActivityView activityView = new ActivityView(context);
    activityView.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Started once here; no size-change listener is added, so, unlike
    // TemporaryActivityViewWrapper, the activity is not restarted when the view is resized.
    activityView.startActivity(displayIntent);
    setContentView(activityView);
    setHasIconOverlay(!WearableNotifications.getHintHideIcon(notif));
  }

  public static class Factory extends StreamletCardFactory {

    @Override
    public StreamletCard maybeBuildCard(
        Context context, String packageName, Notification notification, int pageIndex) {
      PendingIntent displayIntent = WearableNotifications.getDisplayIntent(notification);
      return displayIntent == null
          ? null
          : new CustomDisplayCard(context, notification, displayIntent);
    }
  }
}
