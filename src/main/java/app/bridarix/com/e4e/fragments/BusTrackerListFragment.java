/*
 * Lists one set of ride change requests through BusTrackerListAdapter and passes itself as the
 * adapter's LoadingView, so the adapter can show and hide the loading overlay. All inputs travel
 * in the fragment arguments written by newInstance, so the system can recreate the page with the
 * same data. The empty state depends only on whether the list is empty.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.adapters.BusTrackerListAdapter;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;

import com.bridarix.ladybird.R;

import java.util.ArrayList;

/**
 * One page of ride change requests (current or history), with an empty state when there are none.
 */
public class BusTrackerListFragment extends Fragment implements LoadingView {

    private View loadingLayout, emptyView;

    public static BusTrackerListFragment newInstance(AccountBusConfiguration accountBusConfiguration, Boolean pickupAllowed,
                                                     Boolean dropoffAllowed, ArrayList<RideChangeRequest> rideChangeRequests,
                                                     boolean goingToSchool) {
        Bundle args = new Bundle();
        // The configuration is stored as Serializable and the requests as Parcelable, so those
        // types must implement them. The Boolean flags are unboxed here and must not be null.
        args.putSerializable("accountBusConfiguration", accountBusConfiguration);
        args.putBoolean("pickupAllowed", pickupAllowed);
        args.putBoolean("dropoffAllowed", dropoffAllowed);
        args.putParcelableArrayList("rideChangeRequests", rideChangeRequests);
        args.putBoolean("goingToSchool", goingToSchool);
        BusTrackerListFragment fragment = new BusTrackerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_tracker_list, container, false);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        emptyView = view.findViewById(R.id.emptyView);
        Bundle args = getArguments();
        // getArguments is non-null only when the fragment was created through newInstance.
        ArrayList<RideChangeRequest> rideChangeRequests = args.getParcelableArrayList("rideChangeRequests");
        RecyclerView list = view.findViewById(R.id.rideChangesList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The same list instance goes to the adapter and to the empty-state check below.
        list.setAdapter(new BusTrackerListAdapter((AccountBusConfiguration) args.getSerializable("accountBusConfiguration"),
                args.getBoolean("pickupAllowed"), args.getBoolean("dropoffAllowed"), this, getActivity(),
                rideChangeRequests, args.getBoolean("goingToSchool")));
        updateRideChangeRequests(rideChangeRequests);
        return view;
    }

    /**
     * Only toggles emptyView, which exists from onCreateView onward, and leaves the adapter's rows
     * unchanged. A null list throws here.
     */
    public void updateRideChangeRequests(ArrayList<RideChangeRequest> rideChangeRequests) {
        emptyView.setVisibility(rideChangeRequests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // The adapter calls this and hideLoading through the LoadingView it was given.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}
