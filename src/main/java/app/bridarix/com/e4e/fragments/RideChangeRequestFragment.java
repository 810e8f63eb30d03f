/*
 * Lets the user pick which rides to change and for which period, posts the choice for the selected
 * student, and finishes the activity when the server accepts it. onCreateView reads the bus
 * configuration and the two change flags from the arguments, uses them to enable the checkboxes
 * and show only the allowed period buttons, and wires the send button to sendRequest. While the
 * request runs, showLoading covers and disables the form. hideLoading enables it again but
 * restores each checkbox to its argument flag. Both response callbacks check isAdded before they
 * touch the activity.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests a ride change: the rides the student will not take (pickup only while its change window
 * is open, the same for dropoff) and one of the periods the account allows. Closes on success.
 */
public class RideChangeRequestFragment extends Fragment implements LoadingView {

    /**
     * Container whose children showLoading disables and hideLoading enables again.
     */
    private ViewGroup mainLayout;
    private View loadingLayout;
    private CheckBox cbPickup, cbDropoff;
    private RadioGroup rgPeriod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_change_request, container, false);
        Bundle args = getArguments();
        AccountBusConfiguration config = (AccountBusConfiguration) args.getSerializable("accountBusConfiguration");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.request_ride_change);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needed so that onOptionsItemSelected receives the toolbar's up arrow.
        setHasOptionsMenu(true);
        mainLayout = view.findViewById(R.id.mainLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        cbPickup = view.findViewById(R.id.cbPickup);
        cbDropoff = view.findViewById(R.id.cbDropoff);
        rgPeriod = view.findViewById(R.id.rgPeriod);
        // A ride whose flag is false stays disabled so it cannot be ticked; a missing flag reads
        // as false.
        cbPickup.setEnabled(args.getBoolean("canChangePickup"));
        cbDropoff.setEnabled(args.getBoolean("canChangeDropoff"));
        // Buttons for periods the account does not allow are hidden, so the user can only check a
        // period the configuration permits.
        view.findViewById(R.id.rbTomorrow).setVisibility(config.getPeriodTomorrow() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rbDay).setVisibility(config.getPeriodDay() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rbWeek).setVisibility(config.getPeriodWeek() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rbMonth).setVisibility(config.getPeriodMonth() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnSend).setOnClickListener(v -> sendRequest());
        return view;
    }

    private void sendRequest() {
        int checked = rgPeriod.getCheckedRadioButtonId();
        // && binds tighter than ||, so the request is refused when neither ride is ticked or when
        // no period is chosen.
        if (!cbPickup.isChecked() && !cbDropoff.isChecked() || checked == View.NO_ID) {
            SnackbarUtils.showShortSnackbar(getString(R.string.ride_change_choose), getActivity());
            return;
        }
        JsonObject body = new JsonObject();
        // Any checked id other than the first three maps to "month", so the fourth button needs no
        // test of its own.
        body.addProperty("period", checked == R.id.rbTomorrow ? "tomorrow" : checked == R.id.rbDay ? "day"
                : checked == R.id.rbWeek ? "week" : "month");
        body.addProperty("changedPickup", cbPickup.isChecked());
        body.addProperty("changedDropoff", cbDropoff.isChecked());
        // The form is disabled before the call is enqueued and stays disabled until one of the
        // callbacks runs.
        showLoading();
        // The student id goes into the path as text, and the session token from AppConstants goes
        // in as the Authorization header.
        App.getService().requestRideChange(String.valueOf(AppConstants.selectedStudent.getId()), body,
                AppConstants.accessToken).enqueue(new Callback<RideChangeRequest>() {
            @Override
            public void onResponse(Call<RideChangeRequest> call, Response<RideChangeRequest> response) {
                // Runs even when the fragment is detached; it touches only this fragment's own
                // views and arguments.
                hideLoading();
                // The fragment may be detached by the time the answer arrives, and getActivity
                // would then be null.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), R.string.ride_change_sent, Toast.LENGTH_SHORT).show();
                    // Ends the hosting activity, not only this fragment.
                    getActivity().finish();
                } else {
                    SnackbarUtils.showShortSnackbar(getString(R.string.error, ""), getActivity());
                }
            }

            @Override
            public void onFailure(Call<RideChangeRequest> call, Throwable t) {
                hideLoading();
                if (isAdded()) SnackbarUtils.showShortSnackbar(getString(R.string.error, ""), getActivity());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back button.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(mainLayout);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // enableViews turns every control back on, so the two lines below must follow it to keep a
        // closed ride disabled.
        AppUtils.enableViews(mainLayout);
        // A ride whose change window is closed stays closed.
        cbPickup.setEnabled(getArguments().getBoolean("canChangePickup"));
        cbDropoff.setEnabled(getArguments().getBoolean("canChangeDropoff"));
    }
}
