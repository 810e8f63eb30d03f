/*
 * Handles the two actions on a failed-upload notification. Retry dismisses the notification and
 * queues the same upload again through ChatAttachmentService, passing on the file path, file type,
 * student id and row id from the broadcast. Clear only dismisses the notification.
 */
package app.bridarix.com.e4e.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bridarix.com.e4e.helper.NotificationHelper;
import app.bridarix.com.e4e.service.ChatAttachmentService;

import java.util.Objects;

public class RetryUploadReceiver extends BroadcastReceiver {
    NotificationHelper notificationHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationHelper = new NotificationHelper(context);

        // Falls back to id 0 if the broadcast carries no notificationId.
        int notificationId = intent.getIntExtra("notificationId", 0);

        String mFilePath = intent.getStringExtra("mFilePath");
        String mFileType = intent.getStringExtra("mFileType");

        // Falls back to 1000 when the broadcast has no mRowId extra.
        int mRowId = intent.getIntExtra("mRowId", 1000);

        // Throws NullPointerException if the intent has no action; any other action does nothing.
        switch (Objects.requireNonNull(intent.getAction())) {
            case "e4e.ACTION_RETRY":
                notificationHelper.cancelNotification(notificationId);
                Intent attachment_intent = new Intent(context, ChatAttachmentService.class);
                attachment_intent.putExtra("mFilePath", mFilePath);
                attachment_intent.putExtra("mFileType", mFileType);
                // The student id is the failed upload's, which the broadcast carries as a string.
                attachment_intent.putExtra("mStudentId", intent.getStringExtra("mStudentId"));
                attachment_intent.putExtra("mRowId", mRowId);
                // Hands the rebuilt intent to the service's enqueueUpload so the retry runs
                // outside this short-lived receiver.
                ChatAttachmentService.enqueueUpload(context, attachment_intent);
                break;

            case "e4e.ACTION_CLEAR":
                notificationHelper.cancelNotification(notificationId);
                break;
        }
    }
}
