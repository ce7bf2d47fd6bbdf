// Stand-in for the support library's android.support.v4.app.NotificationCompat: a Builder over Notification.Builder, two styles and the extras readers.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

public class NotificationCompat {
    public static final String EXTRA_TITLE = Notification.EXTRA_TITLE;
    public static final String EXTRA_TEXT = Notification.EXTRA_TEXT;
    public static final String EXTRA_SHOW_CHRONOMETER = Notification.EXTRA_SHOW_CHRONOMETER;

    /**
     * Local-only is also kept in the extras, so it survives a later rewrite of the flags field
     * (StreamItemConverter copies the original flags over a built notification).
     */
    private static final String EXTRA_LOCAL_ONLY = "android.support.localOnly";

    public static Bundle getExtras(Notification notification) {
        return notification.extras;
    }

    public static boolean getLocalOnly(Notification notification) {
        return (notification.flags & Notification.FLAG_LOCAL_ONLY) != 0
                || notification.extras.getBoolean(EXTRA_LOCAL_ONLY);
    }

    public static class Builder {
        private final Notification.Builder mBuilder;
        private Bitmap mLargeIcon;

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setSubText(CharSequence text) {
            mBuilder.setSubText(text);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder setUsesChronometer(boolean usesChronometer) {
            mBuilder.setUsesChronometer(usesChronometer);
            return this;
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mLargeIcon = icon;
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws NullPointerException in this stub; the support library's Builder
            // accepts null and clears the style.
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        public Builder setLocalOnly(boolean localOnly) {
            mBuilder.setLocalOnly(localOnly);
            mBuilder.getExtras().putBoolean(EXTRA_LOCAL_ONLY, localOnly);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            mBuilder.addAction(icon, title, intent);
            return this;
        }

        public Notification build() {
            Notification notification = mBuilder.build();
            if (mLargeIcon != null) {
                // The platform now keeps an Icon under this key; readers here expect the Bitmap.
                notification.extras.putParcelable(Notification.EXTRA_LARGE_ICON, mLargeIcon);
            }
            return notification;
        }
    }

    public abstract static class Style {
        final Notification.Style mStyle;

        Style(Notification.Style style) {
            mStyle = style;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) mStyle).bigPicture(picture);
            return this;
        }
    }

    public static class InboxStyle extends Style {
        public InboxStyle() {
            super(new Notification.InboxStyle());
        }

        public InboxStyle addLine(CharSequence line) {
            ((Notification.InboxStyle) mStyle).addLine(line);
            return this;
        }
    }
}
