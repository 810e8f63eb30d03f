/*
 * Wraps NotificationManagerCompat for upload notifications. The constructor registers the channel,
 * and the two create methods return builders on that channel. showNotification and
 * cancelNotification then post or remove a notification by id. Posting again under the same id
 * replaces what is shown, so a progress notification can be updated in place and later swapped for
 * a tappable one.
 */
package app.bridarix.com.e4e.helper;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bridarix.ladybird.R;

/**
 * Builds, shows and cancels the chat-upload notifications, on one low-importance channel.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "upload_channel";

    private final Context context;
    private final NotificationManagerCompat manager;

    /**
     * Running this on every construction is harmless. Creating a channel whose id already exists
     * adds no second channel, and below API 26 the call does nothing.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.uploading))
                .build());
    }

    /** An ongoing notification with a progress bar at progress out of 100. */
    public NotificationCompat.Builder createProgressNotification(String title, String text, int progress) {
        // setOnlyAlertOnce keeps re-posts with new progress values silent after the first one, and
        // setOngoing stops the user from swiping the notification away. The bar's maximum is fixed
        // at 100, so callers pass a percentage: 45 fills the bar 45%.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false);
    }

    /** A notification that opens pendingIntent when tapped, and then goes away. */
    public NotificationCompat.Builder createIntentNotification(String title, String text, PendingIntent pendingIntent) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Builds a fresh Notification on each call; reusing an id replaces the notification already
     * shown.
     */
    public void showNotification(int notificationId, NotificationCompat.Builder builder) {
        manager.notify(notificationId, builder.build());
    }

    public void cancelNotification(int notificationId) {
        manager.cancel(notificationId);
    }
}
