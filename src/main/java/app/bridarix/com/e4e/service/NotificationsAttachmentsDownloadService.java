/*
 * Downloads lists of attachment files on one background thread while a foreground notification
 * shows combined progress. createStartIntent packs a list into an intent. Each onStartCommand
 * records the job in progressByJob under the list's hashCode as (0, size), shows or updates the
 * shared notification, and queues the list to ServiceHandler. The handler downloads and saves the
 * files in order, updating that job's count and the notification after each one. When the total
 * done reaches the total size, the service stops and a finished notification replaces the progress
 * one; an exception shows an error notification instead.
 */
package app.bridarix.com.e4e.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import app.bridarix.com.e4e.models.notification.NotificationsAttachmentsList;
import app.bridarix.com.e4e.utils.FileUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java9.util.stream.StreamSupport;

public class NotificationsAttachmentsDownloadService extends Service {

    /**
     * Returned from onBind; LocalBinder adds no methods, so binding gives access to nothing beyond
     * the Binder itself.
     */
    private final IBinder binder = new LocalBinder();
    private ServiceHandler serviceHandler;
    /**
     * Set once, from the first job's hashCode. The progress, finished and error notifications all
     * reuse this id, so each replaces the one before.
     */
    private Integer foregroundNotificationId;
    /**
     * Maps a job key (the list's hashCode) to (files done, files total). It is written on the
     * worker thread and in onStartCommand, so it is a concurrent map.
     */
    @SuppressLint("UseSparseArrays") Map<Integer, Pair<Integer, Integer>> progressByJob = new ConcurrentHashMap<>();

    /**
     * Uses the foreground id, so it replaces the progress notification. The channel already exists
     * because buildProgressNotification ran in onStartCommand before any job was queued.
     */
    protected void showDownloadErrorNotification() {
        Intent mainActivityIntent = new Intent().setClassName(this, "app.bridarix.com.e4e.MainActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "download_file_channel_id")
                .setContentTitle(getString(R.string.notification_title_error_download_files))
                .setContentText(getString(R.string.notification_body_error_download_files))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(foregroundNotificationId, notification);
    }

    protected void showDownloadFinishedNotification() {
        Intent mainActivityIntent = new Intent().setClassName(this, "app.bridarix.com.e4e.MainActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        // The total of all jobs' sizes; for example, jobs of 3 and 2 files give "5".
        int progressMax = getTotalProgress().second;
        Notification notification = new NotificationCompat.Builder(this, "download_file_channel_id")
                .setContentTitle(getString(R.string.notification_title_finished_download_files))
                .setContentText(getString(R.string.notification_body_finished_download_files, String.valueOf(progressMax)))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(foregroundNotificationId, notification);
    }

    protected void updateProgressNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(foregroundNotificationId, buildProgressNotification());
    }

    /**
     * Rebuilt for each update from the summed progress of all jobs. Example: jobs (3, 3) and (1,
     * 2) show 4 of 5.
     */
    private Notification buildProgressNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel("download_file_channel_id", name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(name);
            // The channel is silent, so frequent progress updates make no sound.
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
        }
        Intent mainActivityIntent = new Intent().setClassName(this, "app.bridarix.com.e4e.MainActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        int progress = getTotalProgress().first;
        int progressMax = getTotalProgress().second;
        return new NotificationCompat.Builder(this, "download_file_channel_id")
                .setProgress(progressMax, progress, false)
                .setContentTitle(getString(R.string.notification_title_download_files))
                .setContentText(getString(R.string.notification_body_download_files, String.valueOf(progress), String.valueOf(progressMax)))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Adds the pairs across all jobs. On an empty map, Optional.get throws NoSuchElementException;
     * every caller runs after at least one job has been recorded.
     */
    private Pair<Integer, Integer> getTotalProgress() {
        return StreamSupport.stream(progressByJob.values())
                .reduce((p, q) -> new Pair<>(p.first + q.first, p.second + q.second))
                .get();
    }

    public static Intent createStartIntent(Context context, List<NotificationsAttachmentsList> urls) {
        Intent intent = new Intent(context, NotificationsAttachmentsDownloadService.class);
        // The cast only compiles the call; the list and its elements must really be Serializable
        // for the intent to be delivered.
        intent.putExtra("extra_urls", (Serializable) urls);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single HandlerThread means queued jobs run one at a time, in the order they arrive.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();
        Looper serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        // Jobs already queued still run; then the worker thread ends.
        serviceHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = serviceHandler.obtainMessage();
        // A null or empty list queues nothing and leaves the progress and notification unchanged.
        List<NotificationsAttachmentsList> urls = (List<NotificationsAttachmentsList>) intent.getSerializableExtra("extra_urls");
        if (urls != null && urls.size() > 0) {
            progressByJob.put(urls.hashCode(), new Pair<>(0, urls.size()));
            // The first job promotes the service to the foreground; later jobs only add to the
            // shared progress notification.
            if (foregroundNotificationId == null) {
                foregroundNotificationId = urls.hashCode();
                startForeground(foregroundNotificationId, buildProgressNotification());
            } else {
                updateProgressNotification();
            }
            // arg1 carries the job key so that the handler updates the same map entry.
            msg.arg1 = urls.hashCode();
            msg.obj = urls;
            serviceHandler.sendMessage(msg);
        }
        return START_STICKY_COMPATIBILITY;
    }

    public class LocalBinder extends Binder {
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            List<NotificationsAttachmentsList> urls = (List<NotificationsAttachmentsList>) msg.obj;
            try {
                for (int i = 0; i < urls.size(); i++) {
                    String url = urls.get(i).getUrl();
                    String type = urls.get(i).getType();
                    byte[] bytes = FileUtils.downloadBytes(url);
                    FileUtils.saveFile(bytes, StringUtils.extractPathSegment(url, NotificationsAttachmentsDownloadService.this), type);
                    // Recorded as i + 1 only after the file is saved, so a failed file is not
                    // counted.
                    progressByJob.put(msg.arg1, new Pair<>(i + 1, urls.size()));
                    updateProgressNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotificationsAttachmentsDownloadService.this.showDownloadErrorNotification();
                stopSelf();
            } finally {
                // Runs after success and after failure, and compares totals across every job.
                // Example: with (3, 3) and (1, 2), 4 is less than 5, so the service keeps running
                // until the second job finishes.
                if (getTotalProgress().first >= getTotalProgress().second) {
                    stopSelf();
                    // Posted after stopSelf under the same id, so it replaces the progress
                    // notification.
                    NotificationsAttachmentsDownloadService.this.showDownloadFinishedNotification();
                }
            }
        }
    }
}
