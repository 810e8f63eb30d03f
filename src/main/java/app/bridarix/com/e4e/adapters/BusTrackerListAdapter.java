/*
 * Shows a student's ride change requests as RecyclerView rows and lets the user cancel active ones
 * on the server. Each row's sentence comes from the request's period, its first commute history
 * entry and the goingToSchool flag, filled with the selected student's name. A cancel tap opens a
 * confirm dialog whose yes button calls cancelRideChange. That method checks the pickup and
 * dropoff windows that updateChangeWindows computed from the bus configuration and the clock. A
 * successful cancel removes the request from the shared list, rebinds the rows and hands the list
 * back to the fragment.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.BusTrackerListFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;
import app.bridarix.com.e4e.models.bustracker.StudentCommute;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonFlat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusTrackerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = BusTrackerListAdapter.class.getSimpleName();
    /**
     * Loads string resources and hosts the dialogs and snackbars.
     */
    Activity activity;
    /**
     * Gets the loading show and hide calls, and the list after a successful cancel.
     */
    private BusTrackerListFragment fragment;
    /**
     * These flags are boxed. goingToSchool is unboxed in onBindViewHolder and the other two in
     * cancelRideChange, so none of them may be null when those run.
     */
    private Boolean goingToSchool, dropoffAllowed, pickupAllowed;
    /**
     * Backs the rows. cancelRideChange removes from it and passes this same list to the fragment.
     */
    private ArrayList<RideChangeRequest> rideChangeRequests;
    /**
     * Says whether each leg may be changed and gives its window as hour:minute strings. Only
     * updateChangeWindows reads it.
     */
    private AccountBusConfiguration busConfiguration;
    /**
     * Window bounds as HH:mm text for the cannot-change dialogs. updateChangeWindows sets them
     * only when changes for that leg are enabled.
     */
    private String pickupStartTime, pickupEndTime, dropoffStartTime, dropoffEndTime;

    /**
     * updateChangeWindows assigns both allowed flags on every path, so after construction they
     * follow the clock and the configuration rather than the arguments passed here.
     */
    public BusTrackerListAdapter(AccountBusConfiguration accountBusConfiguration, Boolean
            pickupAllowed, Boolean dropoffAllowed, BusTrackerListFragment fragment, Activity activity,
                                 ArrayList<RideChangeRequest> rideChangeRequests, Boolean goingToSchool) {
        this.rideChangeRequests = rideChangeRequests;
        this.goingToSchool = goingToSchool;
        this.activity = activity;
        this.fragment = fragment;
        this.dropoffAllowed = dropoffAllowed;
        this.pickupAllowed = pickupAllowed;
        this.busConfiguration = accountBusConfiguration;
        // Must come after busConfiguration is stored, because the window calculation reads it at
        // once.
        updateChangeWindows();
    }

    /**
     * Asks the server to cancel a request, unless the window for the leg it changed is closed. The
     * flags are the ones from the last updateChangeWindows call and are not recomputed here. The
     * first history entry tells which legs changed; a request without history blocks neither.
     */
    void cancelRideChange(final int position, final RideChangeRequest rideChangeRequest) {
        // Sent to the server as text in the device's default time zone on a 24-hour clock, so 9:05
        // pm becomes 21:05:00 after the date part.
        final Date currentTime = Calendar.getInstance().getTime();
        final String currentTimeInString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);

        // Blocks here only when both legs changed and both windows are closed. For example, a
        // request that changed both legs with only dropoff closed falls through to the dropoff
        // branch.
        if (!rideChangeRequest.getStudentCommuteHistoryList().isEmpty() && (rideChangeRequest.getStudentCommuteHistoryList().get(0).getChangedDropoff() &&
                !dropoffAllowed) && (rideChangeRequest.getStudentCommuteHistoryList().get(0).getChangedPickup() &&
                !pickupAllowed)) {

            // The format arguments are pickup start, pickup end, dropoff start and dropoff end, so
            // the string resource must take four of them in that order.
            DialogUtils.createMessageDialog(activity, null, String.format(activity.getString(R.string.cannot_change_tours), pickupStartTime,
                    pickupEndTime, dropoffStartTime, dropoffEndTime), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (!rideChangeRequest.getStudentCommuteHistoryList().isEmpty() && rideChangeRequest.getStudentCommuteHistoryList().get(0).getChangedPickup() && !pickupAllowed) {

            // Reached when the pickup leg changed and its window is closed, unless the first
            // branch already matched. Only the pickup bounds are quoted.
            DialogUtils.createMessageDialog(activity, null, String.format(activity.getString(R.string.cannot_change_pickup), pickupStartTime,
                    pickupEndTime), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (!rideChangeRequest.getStudentCommuteHistoryList().isEmpty() && rideChangeRequest.getStudentCommuteHistoryList().get(0).getChangedDropoff() && !dropoffAllowed) {

            // Reached when only the dropoff side blocks, for example when both legs changed with
            // pickup open and dropoff closed.
            DialogUtils.createMessageDialog(activity, null, String.format(activity.getString(R.string.cannot_change_dropoff), dropoffStartTime,
                    dropoffEndTime), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Every other case, including an empty history, goes to the server with the selected
            // student's id, the request id, the timestamp and the access token.
            // AppConstants.selectedStudent must be set by then.
            Call<Void> call = App.getService().cancelRideChange(String.valueOf(AppConstants.selectedStudent.getId()),
                    String.valueOf(rideChangeRequest.getId()), currentTimeInString, AppConstants.accessToken);
            // Shown before enqueue and hidden in both callbacks, so each finished call clears it
            // once.
            fragment.showLoading();

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    fragment.hideLoading();

                    if (response.isSuccessful()) {
                        // Removes by the position captured when the row was bound, not by the
                        // request object.
                        rideChangeRequests.remove(position);
                        // Rebinding every row gives each cancel listener its shifted position. A
                        // single-item notify would leave later rows holding their old positions.
                        notifyDataSetChanged();
                        // Passes this same list so the fragment sees the removal.
                        fragment.updateRideChangeRequests(rideChangeRequests);
                        SnackbarUtils.showPlainSnackbar(activity.getString(R.string.request_cancelled), activity);
                    } else {
                        Log.e(TAG, "Couldn't cancel ride change");
                        // The error string takes one format argument, filled here with an empty
                        // string.
                        SnackbarUtils.showShortSnackbar(activity.getString(R.string.error, ""), activity);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    fragment.hideLoading();
                    // The throwable is checked only for the log message. The user sees the same
                    // snackbar either way.
                    if (t != null) {
                        Log.e(TAG, "Couldn't cancel ride change, error mssg: " + t.getMessage());
                    }
                    SnackbarUtils.showShortSnackbar(activity.getString(R.string.error, ""), activity);
                }
            });
        }
    }

    /**
     * Recomputes both allowed flags from the device's local time of day. Each window includes its
     * start and excludes its end: start 07:00 and end 09:00 allow 07:00 through 08:59:59.999 but
     * not 09:00. A window whose end is not after its start, such as 22:00 to 02:00, never allows
     * changes. The configured strings need numeric hour and minute parts, or Integer.valueOf
     * throws.
     */
    public void updateChangeWindows() {
        LocalTime currentTime = LocalTime.fromDateFields(Calendar.getInstance().getTime());

        if (busConfiguration.getChangeDropoffTimes()) {
            // Splitting on ':' uses only the first two parts, so "07:30" and "07:30:00" both give
            // 7:30.
            LocalTime dropoffStartTime = new LocalTime(Integer
                    .valueOf(busConfiguration.getDropoffBusChangeStartTime().split(":")[0]),
                    Integer.valueOf(busConfiguration.getDropoffBusChangeStartTime().split(":")[1]));
            LocalTime dropoffEndTime = new LocalTime(Integer
                    .valueOf(busConfiguration.getDropoffBusChangeEndTime().split(":")[0]),
                    Integer.valueOf(busConfiguration.getDropoffBusChangeEndTime().split(":")[1]));

            // LocalTime prints as HH:mm:ss.SSS, so the first five characters keep HH:mm. For
            // example, 7:30 prints as 07:30:00.000 and is stored as "07:30".
            this.dropoffStartTime = dropoffStartTime.toString().substring(0, 5);
            this.dropoffEndTime = dropoffEndTime.toString().substring(0, 5);

            if ((currentTime.isEqual(dropoffStartTime) || currentTime.isAfter(dropoffStartTime))
                    && currentTime.isBefore(dropoffEndTime)) {
                dropoffAllowed = true;
            } else {
                dropoffAllowed = false;
            }
        } else {
            // With dropoff changes disabled the flag is false, and the dropoff text bounds keep
            // their previous values.
            dropoffAllowed = false;
        }

        // Pickup follows the same rules as dropoff, independently of it.
        if (busConfiguration.getChangePickupTimes()) {
            LocalTime pickupStartTime = new LocalTime(Integer
                    .valueOf(busConfiguration.getPickupBusChangeStartTime().split(":")[0]),
                    Integer.valueOf(busConfiguration.getPickupBusChangeStartTime().split(":")[1]));
            LocalTime pickupEndTime = new LocalTime(Integer
                    .valueOf(busConfiguration.getPickupBusChangeEndTime().split(":")[0]),
                    Integer.valueOf(busConfiguration.getPickupBusChangeEndTime().split(":")[1]));

            this.pickupStartTime = pickupStartTime.toString().substring(0, 5);
            this.pickupEndTime = pickupEndTime.toString().substring(0, 5);

            if ((currentTime.isEqual(pickupStartTime) || currentTime.isAfter(pickupStartTime))
                    && currentTime.isBefore(pickupEndTime)) {
                pickupAllowed = true;
            } else {
                pickupAllowed = false;
            }
        } else {
            pickupAllowed = false;
        }

    }

    @Override
    public int getItemCount() {
        // One row per request, inactive requests included.
        return rideChangeRequests.size();
    }

    /**
     * Builds one row: the creation date, a cancel button for active requests only, and a detail
     * sentence. Each period switch compares Strings with equals, so the period must not be null. A
     * period outside the listed cases leaves the text empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only DataViewHolder.
        final DataViewHolder holder1 = (DataViewHolder) holder;

        final RideChangeRequest rideChangeRequest = rideChangeRequests.get(position);
        holder1.date.setText(rideChangeRequest.getCreationDate());

        // Inactive requests hide the button and divider, so they can't be cancelled from the list.
        if (!rideChangeRequest.getActive()) {
            holder1.cancel.setVisibility(View.GONE);
            holder1.divider.setVisibility(View.GONE);
        } else {
            holder1.cancel.setVisibility(View.VISIBLE);
            holder1.divider.setVisibility(View.VISIBLE);
            // The listener captures this position and request. The next bind of this row replaces
            // them with current values.
            holder1.cancel.setOnClickListener(new CancelClickListener(position, rideChangeRequest));
        }

// Determine detail
        // Cleared first, so a recycled row shows no other request's sentence when none is set below.
        holder1.detail.setText("");
        if (rideChangeRequest.getStudentCommuteHistoryList().size() == 0) {
            // With no history, each bind shows an error and the detail text stays empty.
            Log.d(TAG, "No student commute history");
            SnackbarUtils.showShortSnackbar(activity.getString(R.string.error, ""), activity);
        } else {
            // Only the first history entry decides the sentence. Later entries are ignored.
            StudentCommute studentCommute = rideChangeRequest.getStudentCommuteHistoryList().get(0);
            // Every template takes this name as its first argument.
            String name = AppConstants.selectedStudent.getName();

            // The going branch covers tomorrow, day, week and month. Week and month share one
            // template whose second argument is the localized week or month word.
            if (goingToSchool) {

                // When both legs changed, the home-and-school sentences are used.
                if (studentCommute.getChangedPickup() && studentCommute.getChangedDropoff()) {
                    // Any period not listed leaves the detail text empty.
                    switch (rideChangeRequest.getPeriod()) {
                        case "tomorrow":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_home_school_tomorrow), name));
                            break;
                        case "day":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_home_school_today), name));
                            break;
                        case "week":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_home_school_for_the_rest), name, activity.getString(R
                                    .string.week)));
                            break;
                        case "month":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_home_school_for_the_rest), name, activity.getString(R
                                    .string.month)));
                            break;
                    }
                } else if (studentCommute.getChangedPickup()) {
                    switch (rideChangeRequest.getPeriod()) {
                        case "tomorrow":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_school_tomorrow), name));
                            break;
                        case "day":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_school_today), name));
                            break;
                        case "week":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_school_for_the_rest), name, activity.getString(R
                                    .string.week)));
                            break;
                        case "month":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_to_school_for_the_rest), name, activity.getString(R
                                    .string.month)));
                            break;
                    }
                } else {
                    // Reached when pickup did not change, whether or not dropoff did, so the
                    // going-home sentences are used.
                    switch (rideChangeRequest.getPeriod()) {
                        case "tomorrow":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_home_tomorrow), name));
                            break;
                        case "day":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_home_today), name));
                            break;
                        case "week":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_home_for_the_rest), name, activity.getString(R.string
                                    .week)));
                            break;
                        case "month":
                            holder1.detail.setText(String.format(activity.getString(R.string
                                    .going_home_for_the_rest), name, activity.getString(R.string
                                    .month)));
                            break;
                    }
                }

            } else {
                // Cancelled requests have sentences only for week and month, with the cancellation
                // date as third argument. A cancelled day or tomorrow request therefore shows no
                // detail.
                if (rideChangeRequest.getCancelledOn() != null) {

                    String cancelledOnDate = rideChangeRequest.getCancelledOn();

                    // Legs are chosen as in the going branch: both legs, pickup only, otherwise
                    // home.
                    if (studentCommute.getChangedPickup() && studentCommute.getChangedDropoff()) {
                        switch (rideChangeRequest.getPeriod()) {
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_home_school_for_the_rest_cancelled), name,
                                        activity.getString(R.string.week), cancelledOnDate));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_home_school_for_the_rest_cancelled), name,
                                        activity.getString(R.string.month), cancelledOnDate));
                                break;
                        }
                    } else if (studentCommute.getChangedPickup()) {
                        switch (rideChangeRequest.getPeriod()) {
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                                .went_to_school_for_the_rest_cancelled), name,
                                        activity.getString(R.string.week), cancelledOnDate));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                                .went_to_school_for_the_rest_cancelled), name,
                                        activity.getString(R.string.month), cancelledOnDate));
                                break;
                        }
                    } else {
                        switch (rideChangeRequest.getPeriod()) {
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                                .went_home_for_the_rest_cancelled), name,
                                        activity.getString(R.string.week), cancelledOnDate));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                                .went_home_for_the_rest_cancelled), name,
                                        activity.getString(R.string.month), cancelledOnDate));
                                break;
                        }
                    }

                } else {
                    // Requests that were not cancelled cover day, week and month. A tomorrow
                    // period has no sentence here and leaves the text empty.
                    if (studentCommute.getChangedPickup() && studentCommute.getChangedDropoff()) {
                        switch (rideChangeRequest.getPeriod()) {
                            case "day":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_home_school_on_this_day), name));
                                break;
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_home_school_for_the_rest), name, activity
                                        .getString(R.string.week)));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_home_school_for_the_rest), name, activity
                                        .getString(R.string.month)));
                                break;
                        }
                    } else if (studentCommute.getChangedPickup()) {
                        switch (rideChangeRequest.getPeriod()) {
                            case "day":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_school_on_this_day), name));
                                break;
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_school_for_the_rest), name, activity.getString(R
                                        .string.week)));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_to_school_for_the_rest), name, activity.getString(R
                                        .string.month)));
                                break;
                        }
                    } else {
                        switch (rideChangeRequest.getPeriod()) {
                            case "day":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_home_on_this_day), name));
                                break;
                            case "week":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_home_for_the_rest), name, activity.getString(R.string
                                        .week)));
                                break;
                            case "month":
                                holder1.detail.setText(String.format(activity.getString(R.string
                                        .went_home_for_the_rest), name, activity.getString(R.string
                                        .month)));
                                break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Every row uses the same layout and holder, whatever the view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        return new DataViewHolder(inflater.inflate(R.layout.ride_change_item, parent, false));
    }

    /**
     * Opens a yes/no dialog for one row. Yes hands the captured position and request to
     * cancelRideChange through CancelConfirmListener; no only dismisses.
     */
    class CancelClickListener implements View.OnClickListener {

        final BusTrackerListAdapter adapter;
        final int position;
        final RideChangeRequest request;

        CancelClickListener(int position, RideChangeRequest rideChangeRequest) {
            // Kept as an explicit reference so the nested dialog listeners can call back into the
            // adapter.
            adapter = BusTrackerListAdapter.this;
            this.position = position;
            this.request = rideChangeRequest;
        }

        @Override
        public void onClick(View view) {
            // The message is the are-you-sure text, a space, then the cancel-change text in lower
            // case.
            DialogUtils.createConfirmDialog(activity, null,
                    activity.getString(R.string.are_you_sure) + " " +
                            activity.getString(R.string.cancel_change).toLowerCase(),
                    new CancelConfirmListener(this), new CancelDismissListener(this),
                    activity.getString(R.string.yes), activity.getString(R.string.no)).show();
        }

        class CancelConfirmListener implements DialogInterface.OnClickListener {

            final CancelClickListener clickListener;

            CancelConfirmListener(CancelClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.cancelRideChange(clickListener.position, clickListener.request);
            }
        }

        /**
         * Used for the no button. It leaves the request and the list untouched.
         */
        class CancelDismissListener implements DialogInterface.OnClickListener {

            final CancelClickListener clickListener;

            CancelDismissListener(CancelClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fields are package-private because the binding class in this package assigns them directly
     * when ButterKnife.bind runs in the constructor. Each id must exist in ride_change_item, or
     * binding fails.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.detail)
        TextView detail;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.cancel)
        ButtonFlat cancel;

        DataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
