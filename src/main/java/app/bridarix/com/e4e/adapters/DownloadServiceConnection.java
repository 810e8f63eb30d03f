/*
 * Watches the download service started by DownloadPermissionCallback. Nothing happens on connect.
 * On disconnect the row's save button becomes clickable at full opacity again, and the
 * notification's id leaves downloadingIds.
 */
package app.bridarix.com.e4e.adapters;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DownloadServiceConnection implements ServiceConnection {

    final DownloadPermissionCallback callback;

    DownloadServiceConnection(DownloadPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // re-enable the download button
        callback.holder.saveButton.setClickable(true);
        callback.holder.saveButton.setImageAlpha(255);

        callback.adapter.downloadingIds.remove(callback.notifications.getId());
    }
}
