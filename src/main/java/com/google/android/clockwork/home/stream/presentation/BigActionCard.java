/*
 * Builds a stream card that shows a notification's title, text, optional subtext and a large
 * action image, and sends the notification's content intent when the card is tapped. The image is
 * first decoded from a resource id in the posting app's own package; if that yields nothing, a
 * bitmap stored in the notification extras is used. The Factory offers the card only for the first
 * page, and only when a content intent exists and at least one of the two image sources is
 * present.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.StreamletCard;
import com.google.android.clockwork.home.stream.Typefaces;

public class BigActionCard extends StreamletCard {

  public BigActionCard(
      final Context context, String packageName, final Notification notif) {
    super(context, STYLE_PLAIN);

    Bundle extras = NotificationCompat.getExtras(notif);

    CharSequence title = extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
    CharSequence text = extras.getCharSequence(NotificationCompat.EXTRA_TEXT);

    // A value of 0 means no icon; a nonzero id points into the posting package's resources, not
    // this app's.
    int iconResId = WearableNotifications.getBigActionIcon(notif);
    CharSequence subtext = WearableNotifications.getBigActionSubtext(notif);

    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.streamlet_big_action, null);

    ((TextView) v.findViewById(R.id.text_title))
        .setText(title);

    TextView textView = (TextView) v.findViewById(R.id.text_text);
    // Needs Typefaces.setInstanceFromContext to have run already.
    textView.setTypeface(Typefaces.getRobotoCondensedLight());
    textView.setText(text);

    // The subtext view is made visible only for non-empty subtext; otherwise it keeps the
    // visibility set in the layout.
    if (!(subtext == null || "".equals(subtext))) {
      TextView subtextView = ((TextView) v.findViewById(R.id.text_subtext));
      subtextView.setText(subtext);
      subtextView.setTypeface(Typefaces.getRobotoCondensedLight());
      subtextView.setVisibility(View.VISIBLE);
    }

    ImageView imageView = ((ImageView) v.findViewById(R.id.image_big_action));

    Bitmap imageBitmap = null;
    if (iconResId != 0) {
      // Load the icon from the posting app's own package resources.
      try {
        // Throws NameNotFoundException if the package is not installed; the catch logs it and
        // leaves imageBitmap null, so the extras bitmap is tried next.
        Context otherContext = context.createPackageContext(packageName, 0);
        imageBitmap = BitmapFactory.decodeResource(otherContext.getResources(), iconResId);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("BigActionStreamlet", "Could not get package context for " + packageName);
      }
    }

    // Also reached when decodeResource returns null because the resource could not be decoded.
    if (imageBitmap == null) {
      imageBitmap = extras.getParcelable(
          "com.google.android.wearablepreview.stream.BIG_ACTION_ICON_BITMAP");
    }

    // If neither source gives a bitmap, the image view keeps whatever the layout set.
    if (imageBitmap != null) {
      imageView.setImageBitmap(imageBitmap);
    }

    v.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // A cancelled PendingIntent is ignored, so the tap then does nothing.
              notif.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
              // ignored
            }
          }
        });

    setContentView(v);
    setHasIconOverlay(!WearableNotifications.getHintHideIcon(notif));
  }



  public static class Factory extends StreamletCardFactory {

    @Override
    public StreamletCard maybeBuildCard(
        Context context, String packageName, Notification notification, int pageIndex) {

      // Any page after the first yields no card.
      if (pageIndex > 0) {
        return null;
      }

      // The card's tap handler sends this intent, so without one no card is built.
      if (notification.contentIntent == null) {
        return null;
      }

      Bundle extras = NotificationCompat.getExtras(notification);

      int iconResId = WearableNotifications.getBigActionIcon(notification);
      Bitmap imageBitmap = extras.getParcelable(
          "com.google.android.wearablepreview.stream.BIG_ACTION_ICON_BITMAP");

      // Checks the same two image sources the constructor uses; a nonzero id qualifies even if
      // decoding later fails and there is no extras bitmap.
      return (iconResId != 0 || imageBitmap != null)
          ? new BigActionCard(context, packageName, notification) : null;
    }

    @Override
    public boolean handlesContentIntent() {
      // Returns true, matching the card's tap handler, which sends the content intent.
      return true;
    }
  }
}
