/*
 * Shows a student's school bus on a Google map, or an empty-state screen when no bus applies.
 * onCreateView binds the views, marks Friday and Saturday as weekend and sets up the map;
 * onActivityCreated then loads the student's bus information, parses the account's pickup and
 * dropoff windows into LocalTime fields and, when currentPeriod() matches an assigned bus, picks
 * that bus's listener credentials and calls fetchBusLocation. BusLocationCallback handles each
 * reply by writing back into this fragment's package-private fields and rescheduling through
 * fetchBusLocation while AppConstants.isBusTrackerVisible is true, a flag set by onResume and
 * cleared by onDestroy. The options menu opens the ride-change screens, gated by change windows
 * computed at load time.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.BusTrackerActivity;
import app.bridarix.com.e4e.adapters.MarkerInfoAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.helper.PlacePickerLauncher;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.LocationListener;
import app.bridarix.com.e4e.models.bustracker.StudentBusInformation;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;

import com.google.android.libraries.places.widget.Autocomplete;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusTrackerFragment extends Fragment implements LoadingView {
    /**
     * Also used by BusLocationCallback for its log lines.
     */
    static final String TAG = BusTrackerFragment.class.getSimpleName();
    /**
     * Last bus fix, written by BusLocationCallback and read by updateMapMarker, moveCameraTo and
     * the distance check. It stays null until the first fix.
     */
    Double busLatitude, busLongitude;
    /**
     * Null when the student has no home. moveCameraTo then offers the place picker instead of
     * zooming.
     */
    private Double homeLatitude, homeLongitude;
    /**
     * Created lazily, by updateMapMarker or by BusLocationCallback, once the map is ready.
     */
    Marker busMarker;
    private Marker homeMarker;
    @BindView(R.id.parentView)
    FrameLayout parentView;
    @BindView(R.id.mainLayout)
    FrameLayout mainLayout;
    @BindView(R.id.otherLayout)
    ConstraintLayout otherLayout;
    @BindView(R.id.otherTextView)
    TextView otherTextView;
    @BindView(R.id.otherImageView)
    ImageView otherImageView;
    @BindView(R.id.loadingLayout)
    FrameLayout loadingLayout;
    @BindView(R.id.btn_show_bus)
    FloatingActionButton btn_show_bus;
    @BindView(R.id.btn_show_home)
    FloatingActionButton btn_show_home;
    /**
     * Set from the pickup or dropoff bus before the first location request. It is used in the bus
     * marker title.
     */
    String busNumber;
    /**
     * Times as text, split on ":" into hour and minute when parsed. The start texts are also shown
     * as they are in the napping and at-school messages.
     */
    String pickupStartTimeText;
    String dropoffStartTimeText;
    public String dropoffChangeEndText;
    private String pickupEndTimeText;
    private String dropoffEndTimeText;
    /**
     * Parsed in fetchBusInfo. currentPeriod reads these fields, so it needs a completed
     * fetchBusInfo first.
     */
    private LocalTime pickupStartTime;
    private LocalTime pickupEndTime;
    private LocalTime dropoffStartTime;
    private LocalTime dropoffEndTime;
    /**
     * Ride-change windows, parsed only when the account allows changes for that leg.
     */
    private LocalTime pickupChangeStartTime;
    private LocalTime pickupChangeEndTime;
    private LocalTime dropoffChangeStartTime;
    private LocalTime dropoffChangeEndTime;
    /**
     * "HH:mm" texts cut from LocalTime.toString. For example, 07:30:00.000 becomes "07:30". They
     * fill the cannot-change dialogs.
     */
    public String pickupChangeStartText;
    public String pickupChangeEndText;
    public String dropoffChangeStartText;
    /**
     * True until the first usable fix. BusLocationCallback uses it to choose between stopping with
     * an error and retrying.
     */
    Boolean firstFetch = true;
    /**
     * The enabled flags mean the account allows changes for that leg; the can flags mean the
     * current time is inside that leg's change window.
     */
    private Boolean pickupChangeEnabled = true;
    private Boolean dropoffChangeEnabled = true;
    private Boolean canChangePickup = true;
    private Boolean canChangeDropoff = true;
    private Boolean pendingChange = false;
    /**
     * Filled from the location listener whose group name matches the bus owner. They stay at their
     * previous values, initially empty, when nothing matches.
     */
    private String webServiceName = "";
    private String username = "";
    private String password = "";
    /**
     * Set in onCreateView and checked once in fetchBusInfo.
     */
    private boolean isWeekend = false;
    Menu menu;
    /**
     * Static, so a zoom the user picks carries over to later instances of this fragment in the
     * same process. It starts at 15.
     */
    private static float currentZoom = 15;
    /**
     * "BUS" or "HOME", whichever moveCameraTo was last asked for. BusLocationCallback keeps
     * following the bus only while it is "BUS".
     */
    String lastZoomTarget;
    private MarkerInfoAdapter infoWindowAdapter;
    private StudentBusInformation studentBusInfo;
    private AccountBusConfiguration accountBusConfig;

    private Timer refreshTimer = new Timer();

    /**
     * The most recent location request. Each fetchBusLocation overwrites it, so only the latest
     * one can be cancelled.
     */
    private Call<JsonObject> busLocationCall;
    private Call<StudentBusInformation> studentBusCall;
    private Call<Void> homeUpdateCall;

    /**
     * Null until onMapReady runs. The marker and camera methods check it before use.
     */
    GoogleMap googleMap;

    /**
     * Cancels only the latest in-flight location request. Runnables already posted to a Handler
     * are not removed; whether they reschedule depends on AppConstants.isBusTrackerVisible.
     */
    final void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Retrofit reports a cancelled in-flight call to BusLocationCallback.onFailure. That
        // refetches unless firstFetch is set or the tracker is no longer visible.
        if (busLocationCall != null) {
            busLocationCall.cancel();
            busLocationCall = null;
        }
    }

    /**
     * Loads the bus information and account configuration, then decides what the screen shows. The
     * loading overlay stays up until a branch below hides it, or until the location callback does.
     */
    private void fetchBusInfo() {
        showLoading();
        // The account id comes from a string resource; the student and access token come from
        // AppConstants.
        studentBusCall = App.getService().getStudentBusInformation(getString(R.string.accountID),
                String.valueOf(AppConstants.selectedStudent.getId()), AppConstants.accessToken);
        studentBusCall.enqueue(new Callback<StudentBusInformation>() {
            @Override
            public void onResponse(Call<StudentBusInformation> call, final Response<StudentBusInformation> response) {
                if (response.isSuccessful()) {
                    // The menu is enabled when either the AppConstants flag or the account feature
                    // turns on ride changes.
                    if (AppConstants.isRideChangesActivated || AccountFeatures.getInstance().getRideChangesActivated()) {
                        setHasOptionsMenu(true);
                    }
                    // The bus and home buttons appear only after a successful load and are hidden
                    // again on failure.
                    btn_show_bus.setVisibility(View.VISIBLE);
                    btn_show_home.setVisibility(View.VISIBLE);
                    studentBusInfo = response.body();
                    accountBusConfig = studentBusInfo.getAccountBusConfiguration();
                    pickupStartTimeText = accountBusConfig.getStartPickupTime();
                    pickupEndTimeText = accountBusConfig.getEndPickupTime();
                    dropoffStartTimeText = accountBusConfig.getStartDropoffTime();
                    dropoffEndTimeText = accountBusConfig.getEndDropoffTime();
                    // All four window texts are required. If any is null, an error is shown and
                    // the method returns before the change windows are set or any location request
                    // starts.
                    if (pickupStartTimeText == null || pickupEndTimeText == null || dropoffStartTimeText == null
                            || dropoffEndTimeText == null) {
                        Log.e(TAG, "NULL in Account bus configuration");
                        if (isAdded())
                            SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error_contact_account),
                                    getActivity());
                        hideLoading();
                        return;
                    } else {
                        // Each text becomes a LocalTime; for example, "07:45" splits into hour 7
                        // and minute 45. A text without ":" or with non-digits throws here.
                        pickupStartTime = new LocalTime(Integer.valueOf(pickupStartTimeText.split(":")[0]), Integer.valueOf(pickupStartTimeText.split(":")[1]));
                        pickupEndTime = new LocalTime(Integer.valueOf(pickupEndTimeText.split(":")[0]),
                                Integer.valueOf(pickupEndTimeText.split(":")[1]));
                        dropoffStartTime = new LocalTime(Integer.valueOf(dropoffStartTimeText.split(":")[0]),
                                Integer.valueOf(dropoffStartTimeText.split(":")[1]));
                        dropoffEndTime = new LocalTime(Integer.valueOf(dropoffEndTimeText.split(":")[0]),
                                Integer.valueOf(dropoffEndTimeText.split(":")[1]));
                    }
                    // If either change flag is null, both ride-change items are hidden and the
                    // enabled and can flags keep their initial true values.
                    if (accountBusConfig.getChangeDropoffTimes() == null
                            || accountBusConfig.getChangePickupTimes() == null) {
                        hideRideChangeMenuItems();
                        Log.e(TAG, "NULL in Account bus configuration");
                    } else {
                        // Both change windows are checked against this single clock reading at
                        // load time. The can flags are not refreshed afterwards.
                        LocalTime currentTime = LocalTime.fromDateFields(Calendar.getInstance().getTime());
                        if (accountBusConfig.getChangeDropoffTimes()) {
                            dropoffChangeEnabled = true;
                            dropoffChangeStartTime = new LocalTime(Integer.valueOf(accountBusConfig.getDropoffBusChangeStartTime().split(":")[0]),
                                    Integer.valueOf(accountBusConfig.getDropoffBusChangeStartTime().split(":")[1]));
                            dropoffChangeEndTime = new LocalTime(Integer.valueOf(accountBusConfig.getDropoffBusChangeEndTime().split(":")[0]),
                                    Integer.valueOf(accountBusConfig.getDropoffBusChangeEndTime().split(":")[1]));
                            dropoffChangeStartText = dropoffChangeStartTime.toString().substring(0, 5);
                            dropoffChangeEndText = dropoffChangeEndTime.toString().substring(0, 5);
                            // The window includes its start and excludes its end. With
                            // 06:00–09:00, 06:00 allows a change and 09:00 does not.
                            if ((currentTime.isEqual(dropoffChangeStartTime) || currentTime.isAfter(dropoffChangeStartTime))) {
                                if (currentTime.isBefore(dropoffChangeEndTime)) {
                                    canChangeDropoff = true;
                                } else {
                                    canChangeDropoff = false;
                                }
                            } else {
                                canChangeDropoff = false;
                            }

                        } else {
                            dropoffChangeEnabled = false;
                            canChangeDropoff = false;
                        }
                        // Same rule as dropoff, using the pickup change window.
                        if (accountBusConfig.getChangePickupTimes()) {
                            pickupChangeEnabled = true;
                            pickupChangeStartTime = new LocalTime(Integer.valueOf(accountBusConfig.getPickupBusChangeStartTime().split(":")[0]),
                                    Integer.valueOf(accountBusConfig.getPickupBusChangeStartTime().split(":")[1]));
                            pickupChangeEndTime = new LocalTime(Integer.valueOf(accountBusConfig.getPickupBusChangeEndTime().split(":")[0]),
                                    Integer.valueOf(accountBusConfig.getPickupBusChangeEndTime().split(":")[1]));
                            pickupChangeStartText = pickupChangeStartTime.toString().substring(0, 5);
                            pickupChangeEndText = pickupChangeEndTime.toString().substring(0, 5);
                            if ((currentTime.isEqual(pickupChangeStartTime) || currentTime.isAfter(pickupChangeStartTime))) {
                                if (currentTime.isBefore(pickupChangeEndTime)) {
                                    canChangePickup = true;
                                } else {
                                    canChangePickup = false;
                                }
                            } else {
                                canChangePickup = false;
                            }
                        } else {
                            pickupChangeEnabled = false;
                            canChangePickup = false;
                        }
                    }

                    // On a weekend, no period check or location request happens at all.
                    if (!isWeekend) {
                        String currentPeriod = currentPeriod();
                        // Neither a default pickup nor a default dropoff: the no-bus screen is
                        // shown and the ride-change menu is removed.
                        if (studentBusInfo.getDefaultDropoff() == null && studentBusInfo.getDefaultPickup() == null) {
                            mainLayout.setVisibility(View.GONE);
                            otherLayout.setVisibility(View.VISIBLE);
                            otherImageView.setImageResource(R.drawable.car);
                            otherTextView.setText(R.string.empty_state_no_bus_assigned);
                            if (AppConstants.isRideChangesActivated || AccountFeatures.getInstance().getRideChangesActivated()) {
                                setHasOptionsMenu(false);
                            }
                            hideRideChangeMenuItems();
                            hideLoading();
                        } else if (currentPeriod.equals("pickup")) {
                            // Student has a bus for pickup
                            if (studentBusInfo.getPickupBus() != null) {
                                busNumber = String.valueOf(studentBusInfo.getPickupBus().getBusNumber());
                                mainLayout.setVisibility(View.VISIBLE);
                                otherLayout.setVisibility(View.GONE);
                                // The first listener whose group name equals the bus owner
                                // supplies the credentials. With no match, the previous values are
                                // sent unchanged.
                                for (LocationListener l : studentBusInfo.getLocation_listenerList()) {
                                    if (l.getGroupName().equals(studentBusInfo.getPickupBus().getBusOwner())) {
                                        webServiceName = l.getWebServiceName();
                                        username = l.getUsername();
                                        password = l.getPassword();
                                        break;
                                    }
                                }
                                // Starts the location chain. BusLocationCallback hides the loading
                                // overlay when the reply arrives.
                                fetchBusLocation(webServiceName, username, password, "pickup");
                            } else {
                                mainLayout.setVisibility(View.GONE);
                                otherLayout.setVisibility(View.VISIBLE);
                                otherImageView.setImageResource(R.drawable.car);
                                otherTextView.setText(R.string.empty_state_no_pickup_bus_assigned);
                                hideLoading();
                            }
                        } else if (currentPeriod.equals("dropoff")) {
                            // Student has a bus for dropoff
                            if (studentBusInfo.getDropOffBus() != null) {
                                busNumber = String.valueOf(studentBusInfo.getDropOffBus().getBusNumber());
                                mainLayout.setVisibility(View.VISIBLE);
                                otherLayout.setVisibility(View.GONE);
                                // Same lookup as for pickup, matched against the dropoff bus
                                // owner.
                                for (LocationListener l : studentBusInfo.getLocation_listenerList()) {
                                    if (l.getGroupName().equals(studentBusInfo.getDropOffBus().getBusOwner())) {
                                        webServiceName = l.getWebServiceName();
                                        username = l.getUsername();
                                        password = l.getPassword();
                                        break;
                                    }
                                }
                                // Polls with type "dropoff", so the callback keeps acting only
                                // while the period stays dropoff.
                                fetchBusLocation(webServiceName, username, password, "dropoff");
                            } else {
                                mainLayout.setVisibility(View.GONE);
                                otherLayout.setVisibility(View.VISIBLE);
                                otherImageView.setImageResource(R.drawable.car);
                                otherTextView.setText(R.string.empty_state_no_drop_off_bus_assigned);
                                hideLoading();
                            }
                        } else if (studentBusInfo.getDropOffBus() == null && studentBusInfo.getPickupBus() == null) {
                            mainLayout.setVisibility(View.GONE);
                            otherLayout.setVisibility(View.VISIBLE);
                            otherImageView.setImageResource(R.drawable.car);
                            otherTextView.setText(R.string.empty_state_no_bus_assigned);
                            hideLoading();
                        } else if (currentPeriod.equals("BUS_NAPPING")) {
                            mainLayout.setVisibility(View.GONE);
                            otherLayout.setVisibility(View.VISIBLE);
                            // The napping message names the next pickup start.
                            String text = String.format(getString(R.string.empty_state_bus_napping_pickup), pickupStartTimeText);
                            otherTextView.setText(text);
                            otherImageView.setImageResource(R.drawable.bus_napping);
                            hideLoading();
                        } else if (currentPeriod.equals("BUS_AT_SCHOOL")) {
                            mainLayout.setVisibility(View.GONE);
                            otherLayout.setVisibility(View.VISIBLE);
                            // The at-school message names the dropoff start.
                            String text = String.format(getString(R.string.empty_state_bus_at_school), dropoffStartTimeText);
                            otherTextView.setText(text);
                            otherImageView.setImageResource(R.drawable.school_building);
                            hideLoading();
                        }
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        otherLayout.setVisibility(View.VISIBLE);
                        otherTextView.setText(getString(R.string.empty_state_bus_weekend));
                        otherImageView.setImageResource(R.drawable.weekend);
                        hideLoading();
                    }
                } else {
                    // Non-2xx reply: an error snackbar is shown and the bus and home buttons are
                    // hidden.
                    Log.e(TAG, "Couldn't get tour times");
                    if (isAdded())
                        SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
                    btn_show_bus.setVisibility(View.GONE);
                    btn_show_home.setVisibility(View.GONE);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<StudentBusInformation> call, Throwable t) {
                if (t != null) {
                    Log.e(TAG, "Couldn't get tour times, error mssg: " + t.getMessage());
                }
                if (isAdded())
                    SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
                btn_show_bus.setVisibility(View.GONE);
                btn_show_home.setVisibility(View.GONE);
                hideLoading();
            }
        });
    }

    /**
     * Creates the named marker on first use and only moves it afterwards. Any name other than
     * "BUS" or "HOME" is ignored. Nothing happens while the map is not ready or the fragment has
     * no activity.
     */
    final void updateMapMarker(String locationName) {
        switch (locationName) {
            case "BUS": {
                Log.d(TAG, "Setting bus location on map: LAT = " + busLatitude + ", LNG = " + busLongitude);
                if (googleMap != null && getActivity() != null) {
                    if (busMarker == null) {
                        // "BUS" expects busLatitude and busLongitude to be set. The only shown
                        // call with "BUS" comes right after a fix is stored.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(busLatitude, busLongitude))
                                .title(String.format(getString(R.string.student_bus), AppConstants.selectedStudent.getName(), busNumber))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_tracker_icon));
                        busMarker = googleMap.addMarker(markerOptions);
                    } else {
                        busMarker.setPosition(new LatLng(busLatitude, busLongitude));
                    }
                } else {
                    Log.d(TAG, "setLocation: map is null");
                }
                break;
            }
            case "HOME": {
                Log.d(TAG, "Setting home location on map: LAT = " + homeLatitude + ", LNG = " + homeLongitude);
                if (googleMap != null && getActivity() != null) {
                    // Without home coordinates, no home marker is drawn.
                    if (homeLatitude != null && homeLongitude != null) {
                        if (homeMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(homeLatitude, homeLongitude))
                                    .title(getString(R.string.home))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_icon));
                            // The adapter is set on the map, so it applies to every marker on it,
                            // the bus marker included.
                            googleMap.setInfoWindowAdapter(infoWindowAdapter);
                            homeMarker = googleMap.addMarker(markerOptions);
                        } else {
                            homeMarker.setPosition(new LatLng(homeLatitude, homeLongitude));
                        }
                    }
                } else {
                    Log.d(TAG, "setLocation: map is null");
                }
                break;
            }
        }
    }

    /**
     * The request passes longitude before latitude. The local fields and selectedStudent change only
     * after the server accepts, and then the marker and camera follow.
     */
    private void updateHomeLocation(final Double latitude, final Double longitude, final String address) {
        homeUpdateCall = App.getService().updateHomeLocation(String.valueOf(AppConstants.selectedStudent.getId()),
                longitude, latitude, address,
                AppConstants.accessToken);
        homeUpdateCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Home location updated, lat = " + String.valueOf(latitude) + ", lng = " + String.valueOf(longitude));
                    AppConstants.selectedStudent.setAddress(address);
                    homeLatitude = latitude;
                    AppConstants.selectedStudent.setHome_latitude(latitude);
                    homeLongitude = longitude;
                    AppConstants.selectedStudent.setHome_longitude(longitude);
                    // This moves an existing home marker, or creates one if the student had no
                    // home before.
                    updateMapMarker("HOME");
                    moveCameraTo("HOME");
                } else {
                    // On failure, the home fields and selectedStudent keep their old values.
                    Log.d(TAG, "Failed o update Home location");
                    if (isAdded())
                        SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t != null) {
                    Log.d(TAG, "Failed o update Home location, error mssg: " + t.getMessage());
                }
                if (isAdded())
                    SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
            }
        });
    }

    /**
     * Centres the camera on the bus or on home at the shared zoom. The chosen target is recorded
     * in lastZoomTarget, which decides whether polls keep following the bus.
     */
    final void moveCameraTo(String locationName) {
        Double lat = 0D, lng = 0D;
        switch (locationName) {
            case "BUS": {
                lat = busLatitude;
                lng = busLongitude;
                // Recorded before any null check. A tap on home without coordinates therefore
                // still stops polls from following the bus.
                lastZoomTarget = "BUS";
                Log.d(TAG, "Zooming on bus, LAT = " + lat + ", LNG = " + lng);
                break;
            }
            case "HOME": {
                lat = homeLatitude;
                lng = homeLongitude;
                lastZoomTarget = "HOME";
                Log.d(TAG, "Zooming on home, LAT = " + lat + ", LNG = " + lng);
                break;
            }
        }
        // Check if no home location is set!
        if ((lat == null && lng == null) && locationName.equals("HOME")) {
            Log.d(TAG, "No home location!");
            // Home counts as unset only when both coordinates are null. Yes opens the place picker
            // with request code 1, which onActivityResult handles.
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivityForResult(PlacePickerLauncher.getIntent(getActivity()), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogUtils.showTwoButtonDialog(getContext(), null, getString(R.string.dialog_home_address_not_set),
                    okListener, cancelListener, getString(android.R.string.yes),
                    getString(android.R.string.no)).show();
        } else if (lat != null && lng != null) {
            // All three branches animate to the same target at currentZoom. The HOME branch
            // without a marker draws the marker first.
            if (googleMap != null && getActivity() != null) {
                if (locationName.equals("HOME") && (homeMarker != null && homeMarker.getPosition() != null)) {
                    Log.d(TAG, "Performing zoom...with ZOOM = " + String.valueOf(currentZoom));
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lng))
                            .zoom(currentZoom)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (locationName.equals("HOME") && (homeMarker == null || homeMarker.getPosition() == null)) {
                    // Add home marker to map
                    updateMapMarker("HOME");
                    Log.d(TAG, "Performing zoom...with ZOOM = " + String.valueOf(currentZoom));
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lng))
                            .zoom(currentZoom)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    Log.d(TAG, "Performing zoom...with ZOOM = " + String.valueOf(currentZoom));
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lng))
                            .zoom(currentZoom)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else {
                Log.d(TAG, "setLocation: map is null");
            }
        } else {
            // Reached for "BUS" before any fix, or when only one coordinate of a pair is null.
            if (isAdded())
                SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
        }
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // Re-enables the main layout's controls that showLoading disabled.
        AppUtils.enableViews(mainLayout);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Disables the main layout's controls while a request is pending.
        AppUtils.disableViews(mainLayout);
    }

    /**
     * Moves the marker in a straight line in latitude/longitude over 800 ms, one step every 16 ms
     * on this thread's looper. At the end it sets visibility from hideMarker.
     */
    public void animateMarker(final Marker marker, final LatLng target, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start goes through a screen-point round trip, so it is the marker's position snapped
        // to whole pixels of the current projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 800;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // With a linear interpolator, t is elapsed/duration. For example, 400 ms in gives
                // t = 0.5, the midpoint between start and target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        // Visibility is applied only after the last frame.
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views the response handler writes to are already bound.
        fetchBusInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the place picker, opened from the home dialog or from the home
        // marker's info window.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            if (place != null) {
                // Sends the picked place as the new home. The marker and camera change only if the
                // server accepts it.
                updateHomeLocation(place.getLatLng().latitude, place.getLatLng().longitude, place.getAddress());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bustracker, menu);
        this.menu = menu;
        // Repeats the hide for a menu created after fetchBusInfo tried to hide the items while
        // menu was still null.
        if (accountBusConfig != null && (accountBusConfig.getChangeDropoffTimes() == null || accountBusConfig.getChangePickupTimes() == null))
            hideRideChangeMenuItems();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_bustracker, container, false);
        // Home coordinates are copied from selectedStudent here. After that they change only through a
        // successful updateHomeLocation.
        homeLatitude = AppConstants.selectedStudent.getHome_latitude();
        homeLongitude = AppConstants.selectedStudent.getHome_longitude();
        // ButterKnife injection
        ButterKnife.bind(this, view);

        // Friday and Saturday count as the weekend. The flag is only ever set to true here.
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY) {
            isWeekend = true;
        }

        // When offline, the map is set up only after the user taps retry. Bus info still loads in
        // onActivityCreated.
        if (NetworkUtils.isOnline(getActivity())) {
            setupMap();
        } else {
            View.OnClickListener btnRetryClickListener = v -> {
                try {
                    setupMap();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            };
            SnackbarUtils.showActionSnackbar(parentView, getActivity().getResources().getString(R.string.error_network),
                    getActivity().getResources().getString(R.string.btnRetryloading), btnRetryClickListener, getActivity());
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that callbacks and posted runnables that run during or after teardown
        // stop rescheduling.
        AppConstants.isBusTrackerVisible = false;
        stopPolling();
        SnackbarUtils.dismissSnackbar();
        if (busLocationCall != null) {
            busLocationCall.cancel();
            busLocationCall = null;
        }
        // Cancels the bus-info and home-update requests too, so their callbacks do not touch
        // destroyed views.
        if (studentBusCall != null) {
            studentBusCall.cancel();
            studentBusCall = null;
        }
        if (homeUpdateCall != null) {
            homeUpdateCall.cancel();
            homeUpdateCall = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.ride_changes: {
                Intent mainIntent = new Intent(getActivity(), BusTrackerActivity.class);
                mainIntent.putExtra("view_id", 20);
                // The ride-changes screen gets the account configuration that was loaded, which is
                // null if loading failed.
                mainIntent.putExtra("accountBusConfiguration", accountBusConfig);
                startActivity(mainIntent);
                return true;
            }
            case R.id.req_ride_change:
                // Show request ride change screen
                if (!canChangeDropoff && !canChangePickup) {
                    if (pickupChangeEnabled && dropoffChangeEnabled) {
                        DialogUtils.showSingleButtonDialog(getContext(), null,
                                String.format(getString(R.string.cannot_change_tours), pickupChangeStartText, pickupChangeEndText,
                                        dropoffChangeStartText, dropoffChangeEndText), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (pickupChangeEnabled) {
                        DialogUtils.showSingleButtonDialog(getContext(), null,
                                String.format(getString(R.string.cannot_change_pickup), pickupChangeStartText,
                                        pickupChangeEndText), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (dropoffChangeEnabled) {
                        DialogUtils.showSingleButtonDialog(getContext(), null,
                                String.format(getString(R.string.cannot_change_dropoff), dropoffChangeStartText,
                                        dropoffChangeEndText), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    // The intent is built first but started only when studentBusInfo is loaded.
                    Intent mainIntent = new Intent(getActivity(), BusTrackerActivity.class);
                    mainIntent.putExtra("view_id", 23);
                    mainIntent.putExtra("studentBusInformation", studentBusInfo);
                    mainIntent.putExtra("accountBusConfiguration", accountBusConfig);
                    // The screen receives the window results computed at load time.
                    mainIntent.putExtra("canChangeDropoff", canChangeDropoff);
                    mainIntent.putExtra("canChangePickup", canChangePickup);
                    if (studentBusInfo == null) {
                        SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.error, ""), getActivity());
                    } else {
                        // Check if request ride change is allowed on weekends
                        DateTime currentTime = new DateTime(new Date());
                        DateTime tomorrow = currentTime.plusDays(1);
                        // Only the cases with exactly one of tomorrow, day or week set, and month
                        // unset, get a weekend check. Every other combination of period flags
                        // opens the screen directly.
                        if (!accountBusConfig.getPeriodDay() && !accountBusConfig.getPeriodWeek()
                                && !accountBusConfig.getPeriodMonth() && accountBusConfig.getPeriodTomorrow()) {
                            // Tomorrow only: blocked when tomorrow is a Friday or Saturday, for
                            // example when today is Thursday.
                            if (tomorrow.dayOfWeek().get() == DateTimeConstants.FRIDAY ||
                                    tomorrow.dayOfWeek().get() == DateTimeConstants.SATURDAY) {
                                SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.empty_state_bus_weekend),
                                        getActivity());
                            } else {
                                startActivity(mainIntent);
                            }
                        } else if (accountBusConfig.getPeriodDay() && !accountBusConfig.getPeriodWeek()
                                && !accountBusConfig.getPeriodMonth() && !accountBusConfig.getPeriodTomorrow()) {
                            // Day only: blocked when today is a Friday or Saturday.
                            if (currentTime.dayOfWeek().get() == DateTimeConstants.FRIDAY ||
                                    currentTime.dayOfWeek().get() == DateTimeConstants.SATURDAY) {
                                SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.empty_state_bus_weekend),
                                        getActivity());
                            } else {
                                startActivity(mainIntent);
                            }
                        } else if (!accountBusConfig.getPeriodDay() && accountBusConfig.getPeriodWeek()
                                && !accountBusConfig.getPeriodMonth() && !accountBusConfig.getPeriodTomorrow()) {
                            // Week only: blocked only on a Friday.
                            if (currentTime.dayOfWeek().get() == DateTimeConstants.FRIDAY) {
                                SnackbarUtils.showShortOkSnackbar(parentView, getString(R.string.empty_state_bus_weekend),
                                        getActivity());
                            } else {
                                startActivity(mainIntent);
                            }
                        } else {
                            startActivity(mainIntent);
                        }
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume. In this fragment only onDestroy clears it, so it stays true while
        // the fragment is paused or stopped.
        AppConstants.isBusTrackerVisible = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts one location request and gives its reply to a new BusLocationCallback holding the
     * same arguments, which is how polls and retries repeat it. type picks the pickup or dropoff
     * bus's system id; any other type sends -1.
     */
    public void fetchBusLocation(String webServiceName, String username, String password, String type) {
        Log.d(TAG, "Getting bus location...");
        Integer systemId = -1;
        if (type.equals("pickup")) {
            systemId = studentBusInfo.getPickupBus().getSystemId();
        } else if (type.equals("dropoff")) {
            systemId = studentBusInfo.getDropOffBus().getSystemId();
        }
        // The path is the base URL, a "/", and the listener's web service name. The previous call
        // reference is replaced here.
        busLocationCall = App.getService().getBusLocation(App.getService().baseUrl + "/" + webServiceName, username, password, systemId,
                AppConstants.accessToken);
        busLocationCall.enqueue(new BusLocationCallback(this, type, webServiceName, username, password));
    }

    /**
     * Classifies the current time against the parsed windows, checking dropoff first. With pickup
     * 07:00–09:00 and dropoff 14:00–16:00, 08:30 gives "pickup", 12:00 gives "BUS_AT_SCHOOL",
     * 15:00 gives "dropoff", and 06:00 or 16:00 give "BUS_NAPPING".
     */
    public String currentPeriod() {
        LocalTime time = LocalTime.fromDateFields(Calendar.getInstance().getTime());
        // True when the time is before the dropoff start or at or after the dropoff end, that is,
        // outside the dropoff window.
        if (!time.isAfter(dropoffStartTime) && !time.isEqual(dropoffStartTime) || !time.isBefore(dropoffEndTime)) {
            // Pickup start is included and pickup end excluded.
            if (!(!time.isAfter(pickupStartTime) && !time.isEqual(pickupStartTime)) && time.isBefore(pickupEndTime)) {
                return "pickup";
            } else if (!(!time.isAfter(pickupEndTime) && !time.isEqual(pickupEndTime)) && time.isBefore(dropoffStartTime)) {
                return "BUS_AT_SCHOOL";
            }
            // Checks if current time is less than pickup start and also if current time is greater
            // than dropoff end
            else if (time.isBefore(pickupStartTime) || time.isAfter(dropoffEndTime) || time.isEqual(dropoffEndTime)) {
                return "BUS_NAPPING";
            }
            return null;
        } else {
            return "dropoff";
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored menu. Each item is hidden only if the
     * inflated menu contains it.
     */
    public void hideRideChangeMenuItems() {
        if (menu != null) {
            if (menu.findItem(R.id.req_ride_change) != null)
                menu.findItem(R.id.req_ride_change).setVisible(false);
            if (menu.findItem(R.id.ride_changes) != null)
                menu.findItem(R.id.ride_changes).setVisible(false);
        }
    }

    /**
     * Wires the bus and home buttons and asks for the map asynchronously. googleMap stays null,
     * and marker and camera calls skip, until onMapReady runs. A later call after the map is ready
     * rewires the buttons and rebuilds the adapter but does not request the map again.
     */
    public void setupMap() {
        // Set click listener on buttons
        btn_show_bus.setOnClickListener(v -> moveCameraTo("BUS"));
        btn_show_home.setOnClickListener(v -> moveCameraTo("HOME"));
        infoWindowAdapter = new MarkerInfoAdapter(getActivity());

        if (googleMap == null && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // The map lives in this fragment's child fragment manager, not in the activity's.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap map) {
                        // From here on, updateMapMarker, moveCameraTo and the location callback
                        // can draw on the map.
                        googleMap = map;
                        googleMap.getUiSettings().setCompassEnabled(false);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.setTrafficEnabled(true);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        googleMap.setBuildingsEnabled(true);
                        // An info-window click whose marker title equals R.string.home opens the place
                        // picker with request code 1.
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                if (marker.getTitle().equals(getString(R.string.home))) {
                                    try {
                                        startActivityForResult(PlacePickerLauncher.getIntent(getActivity()), 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // Camera moves that are not user gestures, such as animateCamera from
                        // moveCameraTo, leave currentZoom unchanged.
                        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int reason) {
                                if (reason == REASON_GESTURE) {
                                    // Only moves started by a user gesture update the shared zoom.
                                    currentZoom = googleMap.getCameraPosition().zoom;
                                    Log.d(TAG, "ZOOM: " + String.valueOf(currentZoom));
                                }
                            }
                        });

                    }
                });
            }
        }
    }
}
