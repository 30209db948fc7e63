/*
 * Posts app notifications on one channel through a single instance created by init. The
 * constructor registers the channel on Android O and later. notify builds an auto-cancelling
 * notification with an optional tap intent and a fresh id.
 */
package org.melrodex.common.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import books.ebook.pdf.reader.R;

import java.util.concurrent.atomic.AtomicInteger;

public class INotificationManager {

    private static final String CHANNEL = "library";

    public static INotificationManager instance;

    private final Context context;
    private final NotificationManager manager;
    /**
     * Ids start at 1 and rise with each notify, so a new notification never replaces an earlier
     * one from this instance.
     */
    private final AtomicInteger lastId = new AtomicInteger();

    private INotificationManager(final Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O, so older versions skip this step.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void init(final Context context) {
        // Each call replaces the shared instance with a new one.
        instance = new INotificationManager(context.getApplicationContext());
    }

    public int notify(final int titleRes, final String text, final Intent intent) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sdcard).setContentTitle(context.getString(titleRes))
                .setContentText(text).setAutoCancel(true);
        // Without an intent the notification has no tap action.
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        }
        final int id = lastId.incrementAndGet();
        manager.notify(id, builder.build());
        return id;
    }
}
