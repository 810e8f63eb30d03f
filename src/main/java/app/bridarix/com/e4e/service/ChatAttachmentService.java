/*
 * Handles each upload intent on the IntentService worker thread, one at a time. The file is
 * streamed through a custom OkHttp request body so that progress can be broadcast chunk by chunk.
 * The call's outcome picks the branch: success reports uploaded, and failure replaces the progress
 * notification with one that offers a retry. Broadcasts to other components only reach this
 * package, while the row status goes through an in-process LocalBroadcastManager.
 */
package app.bridarix.com.e4e.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.helper.NotificationHelper;

import com.bridarix.ladybird.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Uploads one chat attachment (extras mFilePath, mFileType, mRowId, mStudentId) on its own thread.
 * Progress and success go to UploadProgressReceiver as e4e.ACTION_* broadcasts, keyed by the row
 * id; a failure posts a notification whose Retry and Clear actions go to RetryUploadReceiver. The
 * chat screen hears the row's status ("uploading", "uploaded", "failed") through ACTION_STATUS.
 */
public class ChatAttachmentService extends IntentService {

    public static final String ACTION_STATUS = "com.bridarix.app.NEW_MESSAGE";

    public ChatAttachmentService() {
        super("ChatAttachmentService");
    }

    /**
     * Starts the service with the caller's intent unchanged, so the intent must already target
     * this class and carry the upload extras.
     */
    public static void enqueueUpload(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filePath = intent.getStringExtra("mFilePath");
        final String fileType = intent.getStringExtra("mFileType");
        // A missing row id falls back to 1000, and that value then keys the progress notification
        // and the status broadcasts.
        final int rowId = intent.getIntExtra("mRowId", 1000);
        // filePath must be present, because new File(null) throws NullPointerException.
        final File file = new File(filePath);
        // Sent before any bytes go out, so the chat row can show its uploading state.
        status(rowId, "uploading");
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(fileType != null ? fileType : "application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int read, last = -1;
                try (InputStream in = new FileInputStream(file)) {
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        sent += read;
                        // Percent sent so far, in long arithmetic: 8192 of 20000 bytes gives
                        // 819200 / 20000 = 40. Math.max keeps the divisor at least 1.
                        int progress = (int) (100 * sent / Math.max(1, file.length()));
                        // last starts at -1, so the first chunk always broadcasts. After that a
                        // broadcast goes out only when the whole percent changes, which caps the
                        // count at about 101.
                        if (progress != last)
                            broadcast(new Intent("e4e.ACTION_PROGRESS_NOTIFICATION").putExtra("notificationId", rowId).putExtra("progress", last = progress));
                    }
                }
            }
        };
        boolean uploaded;
        try {
            // Runs the call synchronously on the worker thread. Any non-2xx answer counts as a
            // failure, and so does an IOException below.
            uploaded = App.getApiService().uploadAttachment(intent.getStringExtra("mStudentId"),
                    MultipartBody.Part.createFormData("file", file.getName(), body), AppConstants.accessToken).execute().isSuccessful();
        } catch (IOException e) {
            uploaded = false;
        }
        if (uploaded) {
            broadcast(new Intent("e4e.ACTION_UPLOADED").putExtra("notificationId", rowId));
            status(rowId, "uploaded");
            return;
        }
        // Removes this row's progress notification before the failure notification appears.
        broadcast(new Intent("e4e.ACTION_CLEAR_NOTIFICATION").putExtra("notificationId", rowId));
        // Its own id, so a progress broadcast still on its way cannot replace it.
        int failedId = -rowId;
        NotificationHelper notificationHelper = new NotificationHelper(this);
        notificationHelper.showNotification(failedId, notificationHelper
                .createIntentNotification(getString(R.string.chat_upload_failed), file.getName(), action("e4e.ACTION_CLEAR", failedId, intent))
                .addAction(0, getString(R.string.retry), action("e4e.ACTION_RETRY", failedId, intent)));
        status(rowId, "failed");
    }

    private PendingIntent action(String action, int notificationId, Intent upload) {
        // Copies every upload extra so the receiver can start the same upload again.
        // notificationId is put last, so it wins over any copied value.
        Intent intent = new Intent(action).setPackage(getPackageName()).putExtras(upload).putExtra("notificationId", notificationId);
        // The request code is the notification id. Clear and Retry share it but have different
        // actions, so they stay separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras
        // of an earlier PendingIntent with the same action and id.
        return PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    private void status(int rowId, String status) {
        // Stays inside this process: only receivers registered with LocalBroadcastManager hear it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATUS).putExtra("mRowId", rowId).putExtra("status", status));
    }
}
