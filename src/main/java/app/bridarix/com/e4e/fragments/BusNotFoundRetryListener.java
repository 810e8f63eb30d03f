/*
 * Snackbar retry action for the bus-not-found reply: it shows the loading overlay and repeats the
 * stored location request with the same arguments.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

class BusNotFoundRetryListener implements View.OnClickListener {
    final BusLocationCallback callback;

    BusNotFoundRetryListener(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.busTrackerFragment.showLoading();
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
