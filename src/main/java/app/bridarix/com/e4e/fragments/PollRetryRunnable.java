/*
 * Delayed task for the regular 30 s poll after a later fix. It repeats the stored location request
 * without showing the loading overlay.
 */
package app.bridarix.com.e4e.fragments;

class PollRetryRunnable implements Runnable {
    final BusLocationCallback callback;

    PollRetryRunnable(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
