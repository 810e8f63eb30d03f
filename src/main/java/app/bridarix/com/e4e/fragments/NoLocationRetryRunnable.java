/*
 * Delayed task posted 30 s after a successful reply without coordinates. It repeats the stored
 * location request with the same type and credentials.
 */
package app.bridarix.com.e4e.fragments;

class NoLocationRetryRunnable implements Runnable {
    final BusLocationCallback callback;

    NoLocationRetryRunnable(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
