/*
 * Retry action on the indefinite snackbar shown for a "308" reply. It shows the loading overlay
 * and repeats the stored location request.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

class ServerRetryListener implements View.OnClickListener {
    final BusLocationCallback callback;

    ServerRetryListener(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.busTrackerFragment.showLoading();
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
