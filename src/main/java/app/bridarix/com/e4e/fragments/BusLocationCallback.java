/*
 * Turns each bus-location reply into a map update, an empty-state screen or another request, with
 * every follow-up going back through BusTrackerFragment.fetchBusLocation using the type, service
 * name and credentials stored here. The callback reads and writes the fragment's package-private
 * state directly: firstFetch, busLatitude/busLongitude, busMarker, lastZoomTarget and the layout
 * views. firstFetch decides whether a failure ends tracking with an error snackbar or quietly
 * retries, and it is cleared only after the first reply that has both coordinates during a
 * matching period. The retry runnables and snackbar listeners in this package hold the callback
 * only to reuse these same fields.
 */
package app.bridarix.com.e4e.fragments;

import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import timber.log.Timber;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles one bus-location response and keeps the request arguments so retries repeat it.
 * Successful responses schedule the next poll 30 s later. Error responses after the first fetch
 * retry at once. Every reschedule happens only while AppConstants.isBusTrackerVisible is true.
 */
class BusLocationCallback implements Callback<JsonObject> {
    /**
     * Kept unchanged so that every poll, retry and retry button repeats exactly the request that
     * produced this callback. The fragment only ever passes "pickup" or "dropoff" as type.
     */
    final String type, webServiceName, username, password;
    /**
     * The fragment whose fields and views this callback updates. The runnables and listeners reach
     * it through this field.
     */
    final BusTrackerFragment busTrackerFragment;

    BusLocationCallback(BusTrackerFragment busTrackerFragment,
                        String type,
                        String webServiceName,
                        String username,
                        String password) {
        this.busTrackerFragment = busTrackerFragment;
        this.type = type;
        this.webServiceName = webServiceName;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Retrofit treats only 2xx codes as successful. Every other reply goes to the error-body
        // handling further down.
        if (response.isSuccessful()) {
            // A coordinate counts only when its JSON member is a primitive. A missing member or a
            // JSON null leaves the Double null, which sends the reply to the no-location branch
            // below.
            Double latitude = response.body().get("latitude") instanceof JsonPrimitive ? response.body().get("latitude").getAsDouble() : null;
            Double longitude = response.body().get("longitude") instanceof JsonPrimitive ? response.body().get("longitude").getAsDouble() : null;
            Log.d(BusTrackerFragment.TAG, "Got bus location, lat = " + latitude + ", lng = " + longitude);
            // The period is recomputed from the clock on each reply. A poll that crosses a
            // schedule boundary can therefore land in the BUS_AT_SCHOOL or BUS_NAPPING branches
            // and end polling.
            String currentPeriod = busTrackerFragment.currentPeriod();
            // Location is used only while the request's type still equals the current period. A
            // period that matches none of the branches here, such as "dropoff" for a pickup
            // request, does nothing and schedules no further poll.
            if ((type.equals("pickup") && currentPeriod.equals("pickup"))
                    || (type.equals("dropoff") && currentPeriod.equals("dropoff"))) {
                if (latitude != null && longitude != null) {
                    // First usable fix: draw the markers, centre on the bus and start the 30 s
                    // poll cycle.
                    if (busTrackerFragment.firstFetch) {
                        busTrackerFragment.hideLoading();
                        // Re-read from the body; these are the same values as the
                        // latitude/longitude locals above.
                        busTrackerFragment.busLatitude = response.body().get("latitude").getAsDouble();
                        busTrackerFragment.busLongitude = response.body().get("longitude").getAsDouble();
                        // Draws home first, which is skipped when the student has no home
                        // coordinates, and then the bus. Both calls do nothing while googleMap is
                        // still null.
                        busTrackerFragment.updateMapMarker("HOME");
                        busTrackerFragment.updateMapMarker("BUS");
                        // Also sets lastZoomTarget to "BUS", so later polls keep following the bus
                        // until the user picks home.
                        busTrackerFragment.moveCameraTo("BUS");
                        // Cleared only here. From now on, failures retry instead of stopping
                        // tracking.
                        busTrackerFragment.firstFetch = false;
                        if (AppConstants.isBusTrackerVisible) {
                            // 30000 ms delay. new Handler() binds to the calling thread's looper,
                            // which for Retrofit on Android is the main thread.
                            new Handler().postDelayed(new RestartPollRunnable(this), 30000);
                        }
                    } else {
                        busTrackerFragment.hideLoading();
                        // distanceBetween writes the distance in metres from the previous fix to
                        // the new one into results[0].
                        float[] results = new float[1];
                        Location.distanceBetween(busTrackerFragment.busLatitude, busTrackerFragment.busLongitude,
                                response.body().get("latitude").getAsDouble(), response.body().get("longitude").getAsDouble(),
                                results);
                        // The previous fix has to be read before these assignments, which is why
                        // the distance is computed first.
                        busTrackerFragment.busLatitude = response.body().get("latitude").getAsDouble();
                        busTrackerFragment.busLongitude = response.body().get("longitude").getAsDouble();
                        Log.d(BusTrackerFragment.TAG, "Lat = " + String.valueOf(busTrackerFragment.busLatitude) + ", Lng = " + String.valueOf(busTrackerFragment.busLongitude) + ", distance = " + results[0]);
                        // Marker work is skipped when the bus has not moved. For example, two
                        // identical fixes give 0f and leave the marker where it is.
                        if (results[0] > 0f) {
                            // busMarker can still be null here when the first fix arrived before
                            // the map was ready, because updateMapMarker skips while googleMap is
                            // null. In that case the marker is created at the new fix with the
                            // same title and icon.
                            if (busTrackerFragment.busMarker == null) {
                                MarkerOptions markerOptions = new MarkerOptions()
                                        .position(new LatLng(busTrackerFragment.busLatitude, busTrackerFragment.busLongitude))
                                        .title(String.format(busTrackerFragment.getString(R.string.student_bus),
                                                AppConstants.selectedStudent.getName(), busTrackerFragment.busNumber))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_tracker_icon));
                                busTrackerFragment.busMarker =
                                        busTrackerFragment.googleMap.addMarker(markerOptions);
                                // The marker was just created at the target, so the animation
                                // leaves it in place and ends by making it visible.
                                busTrackerFragment.animateMarker(busTrackerFragment.busMarker, new LatLng(busTrackerFragment.busLatitude, busTrackerFragment.busLongitude),
                                        false);
                            } else {
                                // Slides the existing marker over 800 ms from where it is now to
                                // the new fix.
                                busTrackerFragment.animateMarker(busTrackerFragment.busMarker, new LatLng(busTrackerFragment.busLatitude, busTrackerFragment.busLongitude),
                                        false);
                            }
                        }
                        Log.e(BusTrackerFragment.TAG, "XXX, last = " + busTrackerFragment.lastZoomTarget);
                        // The camera follows the bus only if the last camera target was the bus.
                        // After the user taps the home button, polls stop moving the camera.
                        if (busTrackerFragment.lastZoomTarget.equals("BUS")) {
                            busTrackerFragment.moveCameraTo("BUS");
                        }

                        if (AppConstants.isBusTrackerVisible) {
                            // Same 30 s cadence as the first fix. This only posts while the
                            // tracker is visible.
                            new Handler().postDelayed(new PollRetryRunnable(this), 30000);
                        }
                    }
                } else {
                    // Reply without usable coordinates. On the first fetch it shows an error and
                    // ends tracking; later it tries again after 30 s.
                    if (busTrackerFragment.firstFetch) {
                        if (busTrackerFragment.isAdded())
                            SnackbarUtils.showShortOkSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.error, ""), busTrackerFragment.getActivity());
                        busTrackerFragment.hideLoading();
                        busTrackerFragment.stopPolling();
                    } else {
                        if (AppConstants.isBusTrackerVisible) {
                            new Handler().postDelayed(new NoLocationRetryRunnable(this), 30000);
                        }
                    }
                }
            } else if (currentPeriod.equals("BUS_AT_SCHOOL") && busTrackerFragment.isAdded()) {
                busTrackerFragment.mainLayout.setVisibility(View.GONE);
                busTrackerFragment.otherLayout.setVisibility(View.VISIBLE);
                // Fills the string's placeholder with the dropoff start text from the account
                // configuration.
                String emptyStateTextBusAtSchool = String.format(
                        busTrackerFragment.getString(R.string.empty_state_bus_at_school), busTrackerFragment.dropoffStartTimeText);
                busTrackerFragment.otherTextView.setText(emptyStateTextBusAtSchool);
                busTrackerFragment.otherImageView.setImageResource(R.drawable.school_building);
                busTrackerFragment.stopPolling();
            } else if (currentPeriod.equals("BUS_NAPPING") && busTrackerFragment.isAdded()) {
                busTrackerFragment.mainLayout.setVisibility(View.GONE);
                busTrackerFragment.otherLayout.setVisibility(View.VISIBLE);
                // Fills the placeholder with the pickup start text.
                String emptyStateText = String.format(
                        busTrackerFragment.getString(R.string.empty_state_bus_napping_pickup),
                        busTrackerFragment.pickupStartTimeText);
                busTrackerFragment.otherTextView.setText(emptyStateText);
                busTrackerFragment.otherImageView.setImageResource(R.drawable.bus_napping);
                busTrackerFragment.stopPolling();
            }
        } else {
            // A non-2xx reply. The body text is used as a code that selects the reaction.
            if (response.errorBody() != null) {
                String errorMssg = null;
                try {
                    // string() consumes the body. If it throws an IOException, errorMssg stays
                    // null and the method returns with no UI change and no retry.
                    errorMssg = response.errorBody().string();
                    Timber.d("ERROR getting location from server! error mssg: " + errorMssg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (errorMssg == null) {
                    return;
                }
                // The whole body text is compared, so only a body that is exactly "310", "311" or
                // "308" picks a specific case. Any other text falls to default.
                switch (errorMssg) {
                    // Shows the bus_not_found message with a retry action, and stops polling.
                    case "310":
                        if (busTrackerFragment.isAdded())
                            SnackbarUtils.showActionSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.bus_not_found),
                                    busTrackerFragment.getString(R.string.btnRetryloading), new BusNotFoundRetryListener(this), busTrackerFragment.getActivity());
                        busTrackerFragment.hideLoading();
                        busTrackerFragment.stopPolling();
                        break;
                    // No next request is scheduled here and stopPolling is not called, so only the
                    // snackbar's retry button issues another request.
                    case "311":
                        if (busTrackerFragment.isAdded())
                            SnackbarUtils.showActionSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.bus_not_transmitting),
                                    busTrackerFragment.getString(R.string.btnRetryloading), new BusNotTransmittingRetryListener(this), busTrackerFragment.getActivity());
                        busTrackerFragment.hideLoading();
                        break;
                    // The indefinite snackbar is not anchored to parentView. It stays until
                    // dismissed or until its retry action runs.
                    case "308":
                        if (busTrackerFragment.isAdded())
                            SnackbarUtils.showIndefiniteActionSnackbar(busTrackerFragment.getString(R.string.error, ""),
                                    busTrackerFragment.getString(R.string.btnRetryloading),
                                    new ServerRetryListener(this),
                                    busTrackerFragment.getActivity());
                        busTrackerFragment.hideLoading();
                        busTrackerFragment.stopPolling();
                        break;
                    // Unknown code. The first fetch ends tracking; later failures refetch at once
                    // with no delay, as long as the tracker is visible.
                    default:
                        if (busTrackerFragment.firstFetch) {
                            if (busTrackerFragment.isAdded())
                                SnackbarUtils.showShortOkSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.error, ""), busTrackerFragment.getActivity());
                            busTrackerFragment.hideLoading();
                            busTrackerFragment.stopPolling();
                        } else {
                            if (AppConstants.isBusTrackerVisible) {
                                busTrackerFragment.fetchBusLocation(webServiceName, username, password, type);
                            }
                        }
                        break;
                }
            } else {
                // Non-2xx reply without an error body. It follows the same first-fetch rule as
                // default.
                if (busTrackerFragment.firstFetch) {
                    if (busTrackerFragment.isAdded())
                        SnackbarUtils.showShortOkSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.error, ""), busTrackerFragment.getActivity());
                    busTrackerFragment.hideLoading();
                    busTrackerFragment.stopPolling();
                } else {
                    if (AppConstants.isBusTrackerVisible) {
                        busTrackerFragment.fetchBusLocation(webServiceName, username, password, type);
                    }
                }
            }
        }
    }

    /**
     * Called for network and conversion errors and also for cancelled calls. onDestroy clears
     * isBusTrackerVisible before it cancels, so a cancellation reported after teardown does not
     * refetch.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (t != null) {
            Log.e(BusTrackerFragment.TAG, "Could not get bus location, error mssg: " + t.getMessage());
        }
        if (busTrackerFragment.firstFetch) {
            if (busTrackerFragment.isAdded())
                SnackbarUtils.showShortOkSnackbar(busTrackerFragment.parentView, busTrackerFragment.getString(R.string.error, ""), busTrackerFragment.getActivity());
            busTrackerFragment.hideLoading();
            busTrackerFragment.stopPolling();
        } else {
            if (AppConstants.isBusTrackerVisible) {
                busTrackerFragment.fetchBusLocation(webServiceName, username, password, type);
            }
        }
    }
}
