/*
 * Snackbar retry action for the bus-not-transmitting reply: it shows the loading overlay and
 * repeats the stored location request unchanged.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

class BusNotTransmittingRetryListener implements View.OnClickListener {
    final BusLocationCallback callback;

    BusNotTransmittingRetryListener(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.busTrackerFragment.showLoading();
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
