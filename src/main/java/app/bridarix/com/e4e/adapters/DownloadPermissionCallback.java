/*
 * Starts the attachment download for one notification once storage permission is granted. It
 * records the notification's id in the adapter's downloadingIds set and dims the row's save
 * button, so later binds keep the button disabled. DownloadServiceConnection undoes both when the
 * service disconnects.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;
import android.content.ServiceConnection;

import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.service.NotificationsAttachmentsDownloadService;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.nabinbhandari.android.permissions.PermissionHandler;

class DownloadPermissionCallback extends PermissionHandler {

    final NotificationsAdapter adapter;
    final Notifications notifications;
    final NotificationsAdapter.NotificationViewHolder holder;

    DownloadPermissionCallback(NotificationsAdapter adapter, Notifications notifications, NotificationsAdapter.NotificationViewHolder holder) {
        this.adapter = adapter;
        this.notifications = notifications;
        this.holder = holder;
    }

    @Override
    public void onGranted() {
        adapter.downloadingIds.add(notifications.getId());

        Intent intent = NotificationsAttachmentsDownloadService.createStartIntent(adapter.activity, notifications.getNotificationsAttachmentsList());

        SnackbarUtils.showShortSnackbar(adapter.activity.getString(R.string.download_all_notification_attachements, notifications.getTitle()), adapter.activity);

        holder.saveButton.setClickable(false);
        holder.saveButton.setImageAlpha(75);

        ServiceConnection conn = new DownloadServiceConnection(this);

        // The service is started before it is bound. The bind passes flags 0, without
        // BIND_AUTO_CREATE, so binding alone would not create the service, and the connection only
        // watches the one already started.
        adapter.activity.startService(intent);
        adapter.activity.bindService(intent, conn, 0);
    }
}
