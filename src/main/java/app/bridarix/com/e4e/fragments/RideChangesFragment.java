/*
 * Shows a student's ride change requests in two tabs, current and history, and works out whether
 * pickup and dropoff changes are allowed right now. When the view is created, the bus
 * configuration is read from the arguments, the two allowed flags are computed once against the
 * device clock, the toolbar is set up, and a Retrofit request is started. On a successful response
 * the requests are split by their active flag, each list is sorted by creation day, and both lists
 * go with the flags into a new pager adapter. A loading overlay covers the screen from the request
 * until any response or failure.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.adapters.RideChangesPagerAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RideChangesFragment extends Fragment implements LoadingView {

    /**
     * Log tag used for the response and error messages below.
     */
    private final String tag = RideChangesFragment.class.getSimpleName();

    @BindView(R.id.loadingLayout)
    FrameLayout loadingLayout;

    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;

    @BindView(R.id.navigation_tab_strip)
    NavigationTabStrip navigationTabStrip;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.toolbar)
    Toolbar actionBarToolBar;

    private AccountBusConfiguration accountBusConfiguration;

    /**
     * Boxed and null until updateChangeAllowedFlags runs; both flags are passed to the pager
     * adapter as computed at view creation.
     */
    private Boolean dropoffChangeAllowed;

    private Boolean pickupChangeAllowed;

    private RideChangesPagerAdapter pagerAdapter;

    /**
     * Reused across loads: each successful response clears both lists and refills them, and the
     * same list objects go to the adapter.
     */
    private ArrayList<RideChangeRequest> activeRequests = new ArrayList<>();
    private ArrayList<RideChangeRequest> historyRequests = new ArrayList<>();

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // Re-enables the controls that showLoading disabled, so the screen becomes usable again.
        AppUtils.enableViews(mainLayout);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Disables the main content so nothing can be touched while a request is in flight.
        AppUtils.disableViews(mainLayout);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ride_changes, container, false);
        // The arguments must carry this serializable configuration, and it must be read before the
        // next line, which uses it.
        accountBusConfiguration = (AccountBusConfiguration) getArguments().getSerializable("accountBusConfiguration");
        updateChangeAllowedFlags();
        // Binding must come before any use of the view fields below, which are null until then.
        ButterKnife.bind(this, rootView);
        // Needed so that onOptionsItemSelected is called for the toolbar's up button.
        setHasOptionsMenu(true);
        actionBarToolBar.setTitle(R.string.ride_changes);
        actionBarToolBar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBarToolBar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only Arabic and English get a custom back arrow; any other language keeps the default
        // indicator.
        if (LocaleUtils.getLanguage(getActivity()).equals("ar")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
        } else if (LocaleUtils.getLanguage(getActivity()).equals("en")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
        }
        String[] titles = {getString(R.string.current).toUpperCase(), getString(R.string.history).toUpperCase()};

        navigationTabStrip.setTitles(titles);

        // Each new view starts a fresh request, so coming back to this screen reloads the data.
        loadRideChanges();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back key; returning true marks the click as handled.
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // A change is allowed from the start time (inclusive) until the end time (exclusive).
    public void updateChangeAllowedFlags() {
        // The device's current time of day, without a date, is compared against each configured
        // window.
        LocalTime currentTime = LocalTime.fromDateFields(Calendar.getInstance().getTime());

        // When the account does not allow dropoff changes, the flag is false whatever the times
        // are.
        if (accountBusConfiguration.getChangeDropoffTimes()) {
            // Window bounds are parsed from "hours:minutes" strings, e.g. "07:30" splits into "07"
            // and "30", giving LocalTime(7, 30).
            LocalTime dropoffStartTime = new LocalTime(Integer.valueOf(accountBusConfiguration.getDropoffBusChangeStartTime().split(":")[0]),
                    Integer.valueOf(accountBusConfiguration.getDropoffBusChangeStartTime().split(":")[1]));
            LocalTime dropoffEndTime = new LocalTime(Integer.valueOf(accountBusConfiguration.getDropoffBusChangeEndTime().split(":")[0]),
                    Integer.valueOf(accountBusConfiguration.getDropoffBusChangeEndTime().split(":")[1]));
            // With a 07:30 to 09:00 window, 08:59 gives true and 09:00 gives false; when the end
            // is not after the start, no time passes both tests, so the flag stays false.
            if ((currentTime.isEqual(dropoffStartTime) || currentTime.isAfter(dropoffStartTime)) && currentTime.isBefore(dropoffEndTime)) {
                dropoffChangeAllowed = true;
            } else {
                dropoffChangeAllowed = false;
            }
        } else {
            dropoffChangeAllowed = false;
        }

        // Same rule and parsing as for dropoff, applied to the pickup window.
        if (accountBusConfiguration.getChangePickupTimes()) {
            LocalTime pickupStartTime = new LocalTime(Integer.valueOf(accountBusConfiguration.getPickupBusChangeStartTime().split(":")[0]),
                    Integer.valueOf(accountBusConfiguration.getPickupBusChangeStartTime().split(":")[1]));
            LocalTime pickupEndTime = new LocalTime(Integer.valueOf(accountBusConfiguration.getPickupBusChangeEndTime().split(":")[0]),
                    Integer.valueOf(accountBusConfiguration.getPickupBusChangeEndTime().split(":")[1]));
            if ((currentTime.isEqual(pickupStartTime) || currentTime.isAfter(pickupStartTime)) && currentTime.isBefore(pickupEndTime)) {
                pickupChangeAllowed = true;
            } else {
                pickupChangeAllowed = false;
            }
        } else {
            pickupChangeAllowed = false;
        }
    }

    public void loadRideChanges() {
        // Depends on the global selected student and access token being set before this screen
        // loads.
        Call<List<RideChangeRequest>> call = App.getService().getChangeRideRequests(String.valueOf(AppConstants.selectedStudent.getId()),
                AppConstants.accessToken);
        // Shown before the call is queued; each callback path below hides it again.
        showLoading();
        call.enqueue(new Callback<List<RideChangeRequest>>() {
            @Override
            public void onResponse(Call<List<RideChangeRequest>> call, Response<List<RideChangeRequest>> response) {
                if (response.isSuccessful()) {
                    // Clearing first keeps a repeated load from adding the same requests twice.
                    activeRequests.clear();
                    historyRequests.clear();
                    List<RideChangeRequest> list = response.body();
                    for (RideChangeRequest rideChangeRequest : list) {
                        Log.d(tag, "rideChangeRequest" + rideChangeRequest.getCreationDate());
                        // Active requests go to the current tab's list; all others go to history.
                        if(rideChangeRequest.getActive()){
                            activeRequests.add(rideChangeRequest);
                        } else {
                            historyRequests.add(rideChangeRequest);
                        }
                    }
                    // Sorts oldest first, using only the part of the creation date before the
                    // first space, read as year-month-day.
                    Collections.sort(activeRequests, new Comparator<Parcelable>() {
                        @Override
                        public int compare(Parcelable o1, Parcelable o2) {
                            String s1date = ((RideChangeRequest)o1).getCreationDate().split(" ")[0];

                            int day1 = Integer.valueOf(s1date.split("-")[2]);
                            int month1 = Integer.valueOf(s1date.split("-")[1]);
                            int year1 = Integer.valueOf(s1date.split("-")[0]);

                            Calendar first = Calendar.getInstance();
                            // clear() zeroes the time fields left over from getInstance; otherwise
                            // two requests from the same day could compare unequal by a few
                            // milliseconds.
                            first.clear();
                            // Calendar months start at zero, so a month field of 5 is stored as 4.
                            first.set(year1, month1 - 1, day1);
                            String s2date = ((RideChangeRequest)o2).getCreationDate().split(" ")[0];
                            int day2 = Integer.valueOf(s2date.split("-")[2]);
                            int month2 = Integer.valueOf(s2date.split("-")[1]);
                            int year2 = Integer.valueOf(s2date.split("-")[0]);

                            Calendar second = Calendar.getInstance();
                            second.clear();
                            second.set(year2, month2 - 1, day2);

                            if (first.before(second)) return -1;
                            if (first.after(second)) return 1;
                            // Requests from the same day compare equal, and because
                            // Collections.sort is stable they keep the order the server sent.
                            return 0;
                        }

                    });
                    // Same day-level, oldest-first ordering as the active list.
                    Collections.sort(historyRequests, new Comparator<Parcelable>() {
                        @Override
                        public int compare(Parcelable o1, Parcelable o2) {
                            String s1date = ((RideChangeRequest)o1).getCreationDate().split(" ")[0];

                            int day1 = Integer.valueOf(s1date.split("-")[2]);
                            int month1 = Integer.valueOf(s1date.split("-")[1]);
                            int year1 = Integer.valueOf(s1date.split("-")[0]);

                            Calendar first = Calendar.getInstance();
                            first.clear();
                            first.set(year1, month1 - 1, day1);
                            String s2date = ((RideChangeRequest)o2).getCreationDate().split(" ")[0];
                            int day2 = Integer.valueOf(s2date.split("-")[2]);
                            int month2 = Integer.valueOf(s2date.split("-")[1]);
                            int year2 = Integer.valueOf(s2date.split("-")[0]);

                            Calendar second = Calendar.getInstance();
                            second.clear();
                            second.set(year2, month2 - 1, day2);

                            if (first.before(second)) return -1;
                            if (first.after(second)) return 1;
                            return 0;
                        }

                    });

                    // The overlay is hidden before the attachment check, so it goes away even if
                    // the fragment has been detached.
                    hideLoading();
                    // A new adapter is built on every successful load, carrying the flags computed
                    // at view creation.
                    // The child manager and resources need the fragment attached.
                    if (RideChangesFragment.this.isAdded()) {
                        pagerAdapter = new RideChangesPagerAdapter(accountBusConfiguration, pickupChangeAllowed, dropoffChangeAllowed, getChildFragmentManager(), activeRequests, historyRequests);
                        // Attaches the new adapter to the pager and tab strip.
                        setupViewPager();
                    }
                } else {
                    Log.e(tag, "Couldn't get ride changes.");
                    hideLoading();
                    // getString and getActivity need an attached fragment, so the snackbar is
                    // skipped after detachment.
                    if (RideChangesFragment.this.isAdded()) {
                        SnackbarUtils.showShortSnackbar(getString(R.string.error, ""),
                                getActivity());
                    }

                }
            }

            @Override
            public void onFailure(Call<List<RideChangeRequest>> call, Throwable t) {
                // The message is logged only when a throwable is present; the overlay is hidden
                // and the error shown either way.
                if (t != null) {
                    Log.e(tag, "Couldn't get ride changes, error mssg: " + t.getMessage());
                }
                hideLoading();
                if (RideChangesFragment.this.isAdded()) {
                    SnackbarUtils.showShortSnackbar(getString(R.string.error, ""),
                            getActivity());
                }

            }
        });
    }

    public void setupViewPager() {
        // The adapter is set first so the tab strip links to a pager that already has its pages.
        viewPager.setAdapter(pagerAdapter);
        navigationTabStrip.setViewPager(viewPager);
        // Turns 8 dp into pixels for the screen density, e.g. 16 px at density 2.0; the cast drops
        // any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()); // set page margin
        viewPager.setPageMargin(pageMargin);
    }
}
