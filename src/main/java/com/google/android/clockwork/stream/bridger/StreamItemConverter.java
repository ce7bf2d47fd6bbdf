/*
 * Converts a stream item's notification into a bridger-tagged BundleDataItem named by its
 * RemoteStreamItemId key, and rebuilds a local Notification from such a data item.
 * buildNotificationBundle turns text into HTML strings, icons and images into Assets, and actions,
 * remote inputs and pages into nested Bundles. notificationFromBundle reads the same string keys
 * back, so both sides must change together. Action and content intents are replaced by
 * PendingIntents to NotificationBridgerService that carry the remote item key, with request codes
 * taken from the caller's generator.
 */
package com.google.android.clockwork.stream.bridger;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preview.support.wearable.notifications.RemoteInput;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;

import com.google.android.clockwork.client.AssetManager;
import com.google.android.clockwork.data.Asset;
import com.google.android.clockwork.data.AssetUtil;
import com.google.android.clockwork.data.BundleDataItem;
import com.google.android.clockwork.node.ClockworkHostUtil;
import com.google.android.clockwork.stream.StreamItem;

import java.util.ArrayList;

public class StreamItemConverter {

  /**
   * Supplies request codes for the PendingIntents built in notificationFromBundle. The action
   * intents of one notification differ only in their extras, which PendingIntent matching ignores,
   * so only the request code tells them apart. A repeated code combined with FLAG_CANCEL_CURRENT
   * would cancel the earlier intent.
   */
  public interface PendingIntentRequestCodeGenerator {
    int getNextPendingIntentRequestCode();
  }

  /**
   * @return the data item name for the provided stream item.
   */
  public static String dataItemNameForStreamItem(StreamItem streamItem) {
    // The name has the form stream_item:<creator node id>:<item key>, so the same item bridged
    // from two nodes gets two names.
    return dataItemNameForRemoteStreamItemId(new RemoteStreamItemId(streamItem.creatorNodeId,
        streamItem.id));
  }

  /**
   * @return the data item name for the provided remote stream item id.
   */
  public static String dataItemNameForRemoteStreamItemId(RemoteStreamItemId remoteStreamItemId) {
    return remoteStreamItemId.getKey();
  }

  /**
   * @return the remote streamitem id encoded within the given DataItem name.
   */
  public static RemoteStreamItemId remoteStreamItemIdFromDataItemName(String dataItemName) {
    // Throws IllegalArgumentException unless the name starts with stream_item and has three
    // ':'-separated parts. The split limit of 3 keeps any colons in the item key inside the third
    // part.
    return RemoteStreamItemId.fromKey(dataItemName);
  }

  /**
   * Builds the data item sent to the other device. It is named from the item's remote id, tagged
   * for the bridger feature, and the notification is written into its data bundle in place.
   */
  public static BundleDataItem buildDataItem(Context context, StreamItem streamItem) {
    Notification notification = streamItem.notification;
    String dataItemName = dataItemNameForStreamItem(streamItem);
    BundleDataItem dataItem =
        BundleDataItem.createWithName(dataItemName).addTag(
            ClockworkHostUtil.dataItemTagForFeature("bridger"));
    buildNotificationBundle(dataItem.getData(), notification, context, streamItem);
    return dataItem;
  }

  /**
   * Writes one notification's fields into data under the keys notificationFromBundle reads.
   * Optional fields are written only when present, so the reader treats a missing key as absent.
   * Calls itself for each page with the same streamItem, so page resources resolve against the
   * source package.
   */
  private static void buildNotificationBundle(Bundle data,
      Notification notification,
      Context context,
      StreamItem streamItem) {

    Bundle extras = NotificationCompat.getExtras(notification);

    CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
    // A title that is neither a SpannableString nor a String, including null, is stored as the
    // empty string. The same default applies to the text, inbox lines and action titles.
    data.putString("title_html", charSequenceToHtml(title, ""));
    CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
    data.putString("text_html", charSequenceToHtml(text, ""));
    CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
    if (subText != null) {
      data.putCharSequence("sub_text_html", charSequenceToHtml(subText, ""));
    }
    data.putLong("when", notification.when);
    data.putInt("priority", notification.priority);
    data.putBoolean("uses_chronometer", extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    data.putInt("defaults", notification.defaults);
    data.putInt("flags", notification.flags);
    // Only the presence of a sound is sent, not its URI; the receiving side adds the default sound
    // instead.
    data.putBoolean("has_sound", notification.sound != null);
    if (notification.vibrate != null) {
      data.putLongArray("vibrate", notification.vibrate);
    }

    // A zero icon id means there is no icon. The id only resolves in the source package, so it is
    // loaded from there into a bitmap asset; a null asset is skipped.
    if (notification.icon != 0) {
      Asset iconAsset = AssetUtil.loadBitmapAssetFromResources(
          context, streamItem.id.packageName, notification.icon);
      if (iconAsset != null) {
        data.putParcelable("icon", iconAsset);
      }
    }

    Bitmap largeIconBitmap = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
    if (largeIconBitmap != null) {
      largeIconBitmap = fitToSize(320, largeIconBitmap);
      data.putParcelable("large_icon", AssetUtil.createAssetFromBitmap(largeIconBitmap));
    }

    Bitmap bigPictureBitmap = extras.getParcelable(Notification.EXTRA_PICTURE);
    if (bigPictureBitmap != null) {
      bigPictureBitmap = fitToSize(320, bigPictureBitmap);
      data.putParcelable("big_picture", AssetUtil.createAssetFromBitmap(bigPictureBitmap));
    }

    CharSequence[] inboxLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
    if (inboxLines != null) {
      String[] inboxStrings = new String[inboxLines.length];
      for (int i = 0; i < inboxLines.length; i++) {
        inboxStrings[i] = charSequenceToHtml(inboxLines[i], "");
      }
      data.putStringArray("inbox_lines", inboxStrings);
    }

    Asset appIconAsset = getAppIconAsAsset(context, streamItem.id.packageName);
    if (appIconAsset != null) {
      data.putParcelable("app_icon", appIconAsset);
    }

    int actionCount = WearableNotifications.getActionCount(notification);
    if (actionCount > 0) {
      ArrayList<Bundle> actions = new ArrayList<Bundle>();

      for (int i = 0; i < actionCount; i++) {
        // Each action becomes a bundle holding its title, remote inputs and icon. Its position in
        // the list is the action index attached to the rebuilt action intent.
        WearableNotifications.Action action = WearableNotifications.getAction(notification, i);
        Bundle actionData = new Bundle();
        actionData.putString("title_html", charSequenceToHtml(action.title, ""));

        RemoteInput[] remoteInputs = action.getRemoteInputs();
        if (remoteInputs != null) {
          ArrayList<Bundle> remoteInputsData = new ArrayList<Bundle>();
          for (RemoteInput remoteInput : remoteInputs) {
            remoteInputsData.add(remoteInputToData(remoteInput));
          }
          actionData.putParcelableArrayList("remote_inputs", remoteInputsData);
        }

        Asset actionIconAsset = AssetUtil.loadBitmapAssetFromResources(
            context, streamItem.id.packageName, action.icon);
        if (actionIconAsset != null) {
          actionData.putParcelable("icon", actionIconAsset);
        }

        actions.add(actionData);
      }
      data.putParcelableArrayList("actions", actions);
    }

    Notification[] pageArray = WearableNotifications.getPages(notification);
    if (pageArray != null && pageArray.length > 0) {
      ArrayList<Bundle> pages = new ArrayList<Bundle>();
      for (Notification np : pageArray) {
        Bundle pageData = new Bundle();
        // Pages are full notifications, so each one is serialized by this same method into its own
        // bundle.
        buildNotificationBundle(pageData, np, context, streamItem);
        pages.add(pageData);
      }
      data.putParcelableArrayList("pages", pages);
    }

    // The content PendingIntent itself is not sent, only a flag; the receiver builds its own
    // content intent. Its remote inputs are listed only when the notification declares some.
    if (notification.contentIntent != null) {
      data.putBoolean("has_content_intent", true);
      RemoteInput[] remoteInputs = WearableNotifications.getContentIntentRemoteInputs(notification);
      ArrayList<Bundle> remoteInputsData = new ArrayList<Bundle>();

      if (remoteInputs != null) {
        for (RemoteInput remoteInput : remoteInputs) {
          remoteInputsData.add(remoteInputToData(remoteInput));
        }
        data.putParcelableArrayList("content_intent_remote_inputs", remoteInputsData);
      }
    }

    String groupKey = WearableNotifications.getGroupKey(notification);
    if (null != groupKey) {
      data.putString("group_key", groupKey);
      // The group order is sent only together with a group key; the reader falls back to 0 when it
      // is missing.
      data.putInt("group_order", WearableNotifications.getGroupOrder(notification));
    }

    int bigActionIcon = WearableNotifications.getBigActionIcon(notification);
    if (bigActionIcon != 0) {
      Asset bigActionIconAsset = AssetUtil.loadBitmapAssetFromResources(
          context, streamItem.id.packageName, bigActionIcon);
      if (null != bigActionIconAsset) {
        data.putParcelable("big_action_icon", bigActionIconAsset);
        // The default here is null, unlike the empty string used elsewhere, so a missing or
        // non-String subtext stays null. htmlToCharSequence then passes that null through.
        data.putString("big_action_subtext",
            charSequenceToHtml(WearableNotifications.getBigActionSubtext(notification), null));
      }
    }

    boolean hideIcon = WearableNotifications.getHintHideIcon(notification);
    if (hideIcon) {
      data.putBoolean("hint_hide_icon", true);
    }
  }

  /**
   * Returns the installed app's icon as an asset. It logs and returns null when the package name
   * is not found on this device.
   */
  private static Asset getAppIconAsAsset(Context context, String packageName) {
    Drawable appIcon = null;
    try {
      appIcon = context.getPackageManager().getApplicationIcon(packageName);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("StreamItemConverter", "Package name not found.", e);
    }
    if (appIcon != null) {
      return AssetUtil.createAssetFromDrawable(appIcon);
    } else {
      return null;
    }
  }

  /**
   * Parses the data item's name back into its remote id. This throws IllegalArgumentException for
   * names not in the stream_item:<node>:<key> form. The notification is then rebuilt from the data
   * bundle.
   */
  public static Notification notificationFromDataItem(
      Context context, AssetManager assetManager, PendingIntentRequestCodeGenerator
      pendingIntentRequestCodeGenerator, BundleDataItem dataItem) {
    RemoteStreamItemId remoteStreamItemId =
        remoteStreamItemIdFromDataItemName(dataItem.getName());
    return notificationFromBundle(context, assetManager,
        pendingIntentRequestCodeGenerator, dataItem.getData(), remoteStreamItemId);
  }

  /**
   * Reads the keys written by buildNotificationBundle. Every PendingIntent built here, whether for
   * an action or the content intent, consumes a new request code, and so do those of pages through
   * the recursive call.
   */
  private static Notification notificationFromBundle(Context context, AssetManager assetManager,
      PendingIntentRequestCodeGenerator pendingIntentRequestCodeGenerator, Bundle data,
      RemoteStreamItemId remoteStreamItemId) {

    CharSequence title = htmlToCharSequence(data.getString("title_html"));
    CharSequence text = htmlToCharSequence(data.getString("text_html"));
    String subTextHtml = data.getString("sub_text_html");
    CharSequence subText = null;
    if (null != subTextHtml) {
      subText = htmlToCharSequence(subTextHtml);
    }

    // Basic notification setup.
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
                .setSubText(subText).setWhen(data.getLong("when"))
                .setPriority(data.getInt("priority"))
                .setUsesChronometer(data.getBoolean("uses_chronometer"))
                .setDefaults(data.getInt("defaults"));

    // Wraps the compat builder. wearableExtras is filled throughout this method, and the result
    // comes from wearableExtender.build(), not builder.build().
    WearableNotifications.Builder wearableExtender = new WearableNotifications.Builder(builder);

    Bundle wearableExtras = wearableExtender.getExtras();
    wearableExtender.setLocalOnly(true);
    // Example: a defaults value of 2 (DEFAULT_VIBRATE) with has_sound becomes 2 | 1 = 3. This
    // replaces the defaults set on the builder above.
    if (data.getBoolean("has_sound")) {
      // The original notification had sound, so add the default sound.
      builder.setDefaults(data.getInt("defaults") | Notification.DEFAULT_SOUND);
    }
    builder.setVibrate(data.getLongArray("vibrate"));

    // Resource ids from the source package do not resolve here. The small icon is therefore this
    // app's own icon, and the source icons travel as bitmaps.
    builder.setSmallIcon(context.getApplicationInfo().icon);

    // The app icon is preferred. The notification's own icon is used only when the app icon is
    // missing or fails to decode.
    Bitmap iconBitmap = null;
    Asset appIconAsset = data.getParcelable("app_icon");
    if (appIconAsset != null) {
      iconBitmap = fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, appIconAsset));
    }
    if (iconBitmap == null) {
      Asset iconAsset = data.getParcelable("icon");
      if (iconAsset != null) {
        iconBitmap = fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, iconAsset));
      }
    }
    if (iconBitmap != null) {
      wearableExtras.putParcelable(
          "com.google.android.wearablepreview.stream.ICON_BITMAP", iconBitmap);
    }

    // Large icon.
    Bitmap largeIconBitmap = null;
    Asset largeIconAsset = data.getParcelable("large_icon");
    if (largeIconAsset != null) {
      // fitToSize passes a null bitmap through, so a failed decode just leaves the large icon
      // unset.
      largeIconBitmap = fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, largeIconAsset));
      if (largeIconBitmap != null) {
        builder.setLargeIcon(largeIconBitmap);
      }
    }

    // BigPictureStyle
    Asset bigPictureAsset = data.getParcelable("big_picture");
    if (bigPictureAsset != null) {
      Bitmap bigPictureBitmap =
          fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, bigPictureAsset));
      if (bigPictureBitmap != null) {
        NotificationCompat.BigPictureStyle bigPictureStyle =
            new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bigPictureBitmap);
        builder.setStyle(bigPictureStyle);
      }
    }

    // InboxStyle
    String[] inboxLines = data.getStringArray("inbox_lines");
    if (inboxLines != null && inboxLines.length > 0) {
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
      for (int i = 0; i < inboxLines.length; i++) {
        inboxStyle.addLine(htmlToCharSequence(inboxLines[i]));
      }
      // When both a big picture and inbox lines exist, this InboxStyle replaces the
      // BigPictureStyle set above.
      builder.setStyle(inboxStyle);
    }

    // Actions.
    ArrayList<Bundle> actionsData = data.getParcelableArrayList("actions");
    if (actionsData != null) {
      int actionCount = actionsData.size();
      for (int i = 0; i < actionCount; ++i) {
        Bundle actionData = actionsData.get(i);
        CharSequence actionTitle = htmlToCharSequence(actionData.getString("title_html"));

        // Add the requisite extras to the intent as bookkeeping to allow the
        // handler of the returned pending intent to know which notification-action was invoked.
        Intent intent =
            new Intent(
                "com.google.android.clockwork.stream.bridger.NotificationBridgerService"
                    + ".NOTIFICATION_ACTION");
        intent.putExtra("remote_stream_item_id", remoteStreamItemId.getKey());
        intent.putExtra("action_index", i);
        intent.setClass(context, NotificationBridgerService.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same intent and request
        // code before this one is created.
        PendingIntent pendingIntent =
            PendingIntent.getService(context,
                pendingIntentRequestCodeGenerator.getNextPendingIntentRequestCode(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        WearableNotifications.Action.Builder actionBuilder =
            new WearableNotifications.Action.Builder(0, actionTitle, pendingIntent);

        Asset actionIcon = actionData.getParcelable("icon");
        if (actionIcon != null) {
          Bitmap actionBitmap =
              fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, actionIcon));
          actionBuilder.getExtras().putParcelable(
              "com.google.android.wearablepreview.stream.ACTION_ICON_BITMAP", actionBitmap);
        }

        ArrayList<Bundle> remoteInputsData = actionData.getParcelableArrayList("remote_inputs");
        if (remoteInputsData != null) {
          for (Bundle remoteInputData : remoteInputsData) {
            actionBuilder.addRemoteInput(remoteInputFromData(remoteInputData));
          }
        }

        wearableExtender.addAction(actionBuilder.build());
      }
    }

    // Content intent with remote inputs.
    if (data.getBoolean("has_content_intent", false)) {
      // Unlike action intents, this intent carries only the item key and no index. Its remote
      // inputs are attached through the wearable builder, not the compat builder.
      Intent intent =
          new Intent(
              "com.google.android.clockwork.stream.bridger.NotificationBridgerService"
                  + ".NOTIFICATION_CONTENT_INTENT");
      intent.putExtra("remote_stream_item_id", remoteStreamItemId.getKey());
      intent.setClass(context, NotificationBridgerService.class);
      PendingIntent pendingIntent =
          PendingIntent.getService(context,
              pendingIntentRequestCodeGenerator.getNextPendingIntentRequestCode(),
              intent,
              PendingIntent.FLAG_CANCEL_CURRENT);
      builder.setContentIntent(pendingIntent);

      ArrayList<Bundle> remoteInputsData =
          data.getParcelableArrayList("content_intent_remote_inputs");
      if (remoteInputsData != null) {
        for (Bundle remoteInputData : remoteInputsData) {
          wearableExtender.addRemoteInputForContentIntent(
              remoteInputFromData(remoteInputData));
        }
      }
    }

    // Pages.
    ArrayList<Bundle> pageDataList = data.getParcelableArrayList("pages");
    if (pageDataList != null && pageDataList.size() > 0) {
      // Each page is rebuilt recursively with the same remote id, so its action intents refer to
      // the parent item and draw fresh request codes.
      for (Bundle pageData : pageDataList) {
        wearableExtender.addPage(
            notificationFromBundle(context, assetManager, pendingIntentRequestCodeGenerator,
            pageData, remoteStreamItemId));
      }
    }

    // Group key and order, scoped to the source package.
    String groupKey = data.getString("group_key");
    if (null != groupKey) {
      int groupOrder = data.getInt("group_order", 0);
      // Example: package com.example.mail with group key inbox gives com.example.mail:inbox, so
      // equal group keys from different source packages end up in separate groups.
      String canonicalKey = remoteStreamItemId.itemId.packageName + ":" + groupKey;
      wearableExtender.setGroup(canonicalKey, groupOrder);
    }

    // Big action.
    Asset bigActionIconAsset = data.getParcelable("big_action_icon");
    if (bigActionIconAsset != null) {
      Bitmap bigActionIconBitmap =
          fitToSize(320, AssetUtil.loadBitmapFromAsset(assetManager, bigActionIconAsset));
      if (null != bigActionIconBitmap) {
        // As with actions, the big action icon id is 0, and the decoded bitmap is carried in the
        // wearable extras.
        wearableExtender.setBigActionIcon(0,
            htmlToCharSequence(data.getString("big_action_subtext")));
        wearableExtras.putParcelable(
            "com.google.android.wearablepreview.stream.BIG_ACTION_ICON_BITMAP",
            bigActionIconBitmap);
      }
    }

    // Records in the wearable extras which node and source package the notification came from.
    wearableExtras.putString(
        "com.google.android.wearablepreview.stream.CREATOR_NODE_ID",
        remoteStreamItemId.creatorNodeId);
    wearableExtras.putString(
        "com.google.android.wearablepreview.stream.REMOTE_PACKAGE_NAME",
        remoteStreamItemId.itemId.packageName);

    // Unlike the InboxStyle check, this also runs for an empty array and stores an empty
    // EXTRA_TEXT_LINES array.
    if (inboxLines != null) {
      CharSequence[] explodeExtraCharSequences = new CharSequence[inboxLines.length];
      for (int i = 0, limit = inboxLines.length; i < limit; i++) {
        explodeExtraCharSequences[i] = htmlToCharSequence(inboxLines[i]);
      }

      wearableExtras.putCharSequenceArray(Notification.EXTRA_TEXT_LINES,
          explodeExtraCharSequences);
    }

    if (data.getBoolean("hint_hide_icon")) {
      wearableExtender.setHintHideIcon(true);
    }

    Notification notification = wearableExtender.build();
    // This is applied after build, so the source notification's flags replace whatever flags the
    // builders computed.
    notification.flags = data.getInt("flags");
    return notification;
  }

  /**
   * Reverses remoteInputToData. Missing choices leave the choice list unset, and a missing
   * allowFreeFormInput key reads as false.
   */
  private static RemoteInput remoteInputFromData(Bundle data) {
    String returnKey = data.getString("return_key");
    String label = data.getString("label");
    String[] choices = data.getStringArray("choices");
    boolean allowFreeFormInput = data.getBoolean("allowFreeFormInput");
    RemoteInput.Builder inputBuilder =
        new RemoteInput.Builder(returnKey).setLabel(label).setAllowFreeFormInput(
            allowFreeFormInput);
    if (choices != null) {
      inputBuilder.setChoices(choices);
    }
    return inputBuilder.build();
  }

  /**
   * Choices are written only when present, which matches the null check in remoteInputFromData.
   */
  private static Bundle remoteInputToData(RemoteInput remoteInput) {
    Bundle remoteInputData = new Bundle();
    remoteInputData.putString("return_key", remoteInput.returnKey);
    remoteInputData.putString("label", remoteInput.label);
    if (remoteInput.choices != null) {
      remoteInputData.putStringArray("choices", remoteInput.choices);
    }
    remoteInputData.putBoolean("allowFreeFormInput", remoteInput.allowFreeFormInput);
    return remoteInputData;
  }

  /**
   * Crops a bitmap larger than {@code size} in both dimensions to a centered square and scales
   * it down to {@code size}.
   */
  private static Bitmap fitToSize(int size, Bitmap bitmap) {
    if (bitmap != null) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();

      // Only images larger than size on both sides are changed. Example with size 320 and a
      // 640x480 image: the short side is 480, the scale is 320/480 ≈ 0.667, and offsetX is
      // (640-480)/2 = 80, so the 480x480 square starting at x 80 is scaled to 320x320. A 1000x200
      // image is returned unchanged.
      if (bitmapWidth > size && bitmapHeight > size) {
        int offsetX = 0;
        int offsetY = 0;
        int shortLength;
        float scaleFactor;

        if (bitmapWidth > bitmapHeight) {
          shortLength = bitmapHeight;
          scaleFactor = (float) size / (float) bitmapHeight;
          offsetX = (int) ((bitmapWidth - bitmapHeight) / 2.0);
        } else {
          shortLength = bitmapWidth;
          scaleFactor = (float) size / (float) bitmapWidth;
          offsetY = (int) ((bitmapHeight - bitmapWidth) / 2.0);
        }

        if (scaleFactor < 1.0) {
          Matrix matrix = new Matrix();
          matrix.setScale(scaleFactor, scaleFactor);
          bitmap =
              Bitmap.createBitmap(bitmap, offsetX, offsetY, shortLength, shortLength, matrix,
                  true);
        }
      }
    }
    return bitmap;
  }

  /**
   * A SpannableString keeps its styling through Html.toHtml. A plain String is escaped, so a<b
   * becomes a&lt;b. Any other CharSequence, or null, returns dfault.
   */
  public static String charSequenceToHtml(CharSequence charSequence, String dfault) {
    if (charSequence instanceof SpannableString) {
      return Html.toHtml((SpannableString) charSequence);
    } else if (charSequence instanceof String) {
      return Html.escapeHtml(charSequence);
    }
    return dfault;
  }

  /**
   * Null passes through, so optional fields stay null; otherwise the HTML is parsed back into
   * styled text.
   */
  private static CharSequence htmlToCharSequence(String htmlString) {
    if (null == htmlString) {
      return null;
    } else {
      return Html.fromHtml(htmlString);
    }
  }
}
