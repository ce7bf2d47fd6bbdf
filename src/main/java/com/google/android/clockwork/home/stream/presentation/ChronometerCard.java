/*
 * Shows a notification's title with a clock counting toward, or past, the notification's when
 * time. A Handler tick refreshes the text once a second and schedules the next tick only while the
 * time view is attached. An attach listener starts the ticks again when the view returns to a
 * window. The Factory builds the card whenever the show-chronometer extra is true.
 */
package com.google.android.clockwork.home.stream.presentation;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.StreamletCard;

public class ChronometerCard extends StreamletCard {

  private long mTargetTime;
  private TextView mChrono;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the card; message 0
   * is the only message it uses.
   */
  private Handler mUpdateHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Ticks continue only while the text view is attached. Once a tick finds it detached, no
      // further message is queued until the view is attached again.
      if (mChrono.isAttachedToWindow()) {
        updateChronoText();
        sendEmptyMessageDelayed(0, 1000);
      }
    }
  };

  public ChronometerCard(Context context, final Notification notif) {
    super(context, STYLE_PLAIN);

    // This tick is only queued here; when it runs after the constructor on the same looper,
    // mChrono is set but usually not yet attached, so no further tick is queued and the attach
    // listener starts the real ticking.
    mUpdateHandler.sendEmptyMessage(0);

    Bundle extras = NotificationCompat.getExtras(notif);
    mTargetTime = notif.when;

    CharSequence contentTitle = extras.getCharSequence(NotificationCompat.EXTRA_TITLE);

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.streamlet_chronometer, null);

    mChrono = (TextView) view.findViewById(R.id.text_time);
    mChrono.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // Clearing any queued tick first keeps a single one-second chain from running after
        // repeated attaches.
        mUpdateHandler.removeMessages(0);
        mUpdateHandler.sendEmptyMessage(0);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });

    ((TextView) view.findViewById(R.id.text_title))
        .setText(contentTitle);

    setContentView(view);
    setHasIconOverlay(!WearableNotifications.getHintHideIcon(notif));
  }

  private void updateChronoText() {
    if (mChrono != null) {
      long currentTime = System.currentTimeMillis();

      // Example: a target 90,500 ms ahead gives 90, shown in black as "01:30"; 5 s past gives -5,
      // turned into 5 and shown in red as "00:05". Integer division truncates toward zero, so a
      // target 0.5 s past gives 0 and still shows black.
      int diff = (int) ((mTargetTime - currentTime) / 1000);
      boolean overdue = diff < 0;

      if (overdue) {
        diff *= -1;
        mChrono.setTextColor(Color.RED);
      } else {
        mChrono.setTextColor(Color.BLACK);
      }

      mChrono.setText(DateUtils.formatElapsedTime(diff));
    }
  }

  public static class Factory extends StreamletCardFactory {

    @Override
    public StreamletCard maybeBuildCard(
        Context context, String packageName, Notification notification, int pageIndex) {

      Bundle extras = NotificationCompat.getExtras(notification);
      boolean showChronometer =
          extras.getBoolean(NotificationCompat.EXTRA_SHOW_CHRONOMETER, false);
      // An absent extra counts as false; pageIndex is not checked, so any page can get this card.
      return showChronometer ? new ChronometerCard(context, notification) : null;

    }
  }
}
