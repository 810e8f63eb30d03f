/*
 * Delayed task posted after the first usable fix. It starts the 30 s poll cycle by repeating the
 * stored location request.
 */
package app.bridarix.com.e4e.fragments;

class RestartPollRunnable implements Runnable {
    final BusLocationCallback callback;

    RestartPollRunnable(BusLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.busTrackerFragment.fetchBusLocation(callback.webServiceName, callback.username, callback.password,
                callback.type);
    }
}
