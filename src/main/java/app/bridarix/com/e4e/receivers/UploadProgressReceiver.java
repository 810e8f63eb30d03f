/*
 * Turns upload broadcasts into notification updates, using the notificationId each broadcast
 * carries. A progress broadcast shows a progress notification at the given value, an uploaded
 * broadcast shows a success notification that opens MainActivity when tapped, and a clear
 * broadcast dismisses the notification. Any other action does nothing, and a missing action throws
 * NullPointerException.
 */
package app.bridarix.com.e4e.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.helper.NotificationHelper;

import com.bridarix.ladybird.R;

import java.util.Objects;

public class UploadProgressReceiver extends BroadcastReceiver {

    NotificationHelper notificationHelper;
    NotificationCompat.Builder notificationBuilder;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationHelper = new NotificationHelper(context);

        // Defaults to 1 when the sender gives no notificationId, so senders should pass the same
        // id for every update of one upload.
        int notificationId = intent.getIntExtra("notificationId", 1);
        // Defaults to 0 and is passed unchanged to the progress notification.
        int progress = intent.getIntExtra("progress", 0);

        switch (Objects.requireNonNull(intent.getAction())) {
            case "e4e.ACTION_CLEAR_NOTIFICATION":
                notificationHelper.cancelNotification(notificationId);
                break;

            case "e4e.ACTION_PROGRESS_NOTIFICATION":
                // A new builder is made for every broadcast, so each update rebuilds the progress
                // notification from scratch.
                notificationBuilder = notificationHelper.createProgressNotification(context.getString(R.string.uploading), context.getString(R.string.in_progress), progress);
                notificationHelper.showNotification(notificationId, notificationBuilder);
                break;

            case "e4e.ACTION_UPLOADED":
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                // MainActivity across broadcasts. FLAG_IMMUTABLE sets the mutability that newer
                // Android versions require.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder = notificationHelper.createIntentNotification(context.getString(R.string.message_upload_success), context.getString(R.string.chat_success_mssg), pendingIntent);
                notificationHelper.showNotification(notificationId, notificationBuilder);
                break;
        }
    }
}
