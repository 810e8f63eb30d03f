/*
 * Serves two BusTrackerListFragment pages built from the same bus configuration and permission
 * flags. Page 0 gets the active requests and any other position gets the history.
 * FragmentStatePagerAdapter can destroy and recreate pages, so each page carries its data in the
 * arguments set by newInstance.
 */
package app.bridarix.com.e4e.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.fragments.BusTrackerListFragment;
import app.bridarix.com.e4e.models.bustracker.AccountBusConfiguration;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;

import java.util.ArrayList;

/**
 * Two pages: the current ride change requests, then the history.
 */
public class RideChangesPagerAdapter extends FragmentStatePagerAdapter {

    private final AccountBusConfiguration accountBusConfiguration;
    /**
     * These are unboxed inside BusTrackerListFragment.newInstance, so a null value throws there.
     */
    private final Boolean pickupChangeAllowed, dropoffChangeAllowed;
    private final ArrayList<RideChangeRequest> activeRequests, historyRequests;

    public RideChangesPagerAdapter(AccountBusConfiguration accountBusConfiguration, Boolean pickupChangeAllowed,
                                   Boolean dropoffChangeAllowed, FragmentManager fm,
                                   ArrayList<RideChangeRequest> activeRequests, ArrayList<RideChangeRequest> historyRequests) {
        // Only the page on screen reaches the resumed state; the pages beside it stay merely
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.accountBusConfiguration = accountBusConfiguration;
        this.pickupChangeAllowed = pickupChangeAllowed;
        this.dropoffChangeAllowed = dropoffChangeAllowed;
        this.activeRequests = activeRequests;
        this.historyRequests = historyRequests;
    }

    @Override
    public Fragment getItem(int position) {
        // The current page speaks of rides to come, the history page of rides past.
        return BusTrackerListFragment.newInstance(accountBusConfiguration, pickupChangeAllowed, dropoffChangeAllowed,
                position == 0 ? activeRequests : historyRequests, position == 0);
    }

    @Override
    public int getCount() {
        // Must agree with getItem, which treats 0 as the active page and everything else as
        // history.
        return 2;
    }
}
