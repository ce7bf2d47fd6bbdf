// Stand-in for the preview support library's android.preview.support.v4.app.NotificationManagerCompat: posts and cancels through NotificationManager and reads the enabled listeners from Settings.Secure.
package android.preview.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class NotificationManagerCompat {
    private static final String SETTING_ENABLED_NOTIFICATION_LISTENERS =
            "enabled_notification_listeners";

    private final NotificationManager mNotificationManager;

    private NotificationManagerCompat(Context context) {
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        notify(null, id, notification);
    }

    /**
     * Posting and cancelling go straight to NotificationManager here, while the support library's
     * class also uses side-channel notification services on older platform versions.
     */
    public void notify(String tag, int id, Notification notification) {
        mNotificationManager.notify(tag, id, notification);
    }

    public void cancel(int id) {
        cancel(null, id);
    }

    public void cancel(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }

    /**
     * The packages of the notification listeners the user has enabled. The setting is a
     * ':'-separated list of flattened component names.
     */
    public static Set<String> getEnabledListenerPackages(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                SETTING_ENABLED_NOTIFICATION_LISTENERS);
        Set<String> packages = new HashSet<String>();
        if (enabled != null) {
            for (String component : enabled.split(":")) {
                ComponentName name = ComponentName.unflattenFromString(component);
                if (name != null) {
                    packages.add(name.getPackageName());
                }
            }
        }
        return packages;
    }
}
