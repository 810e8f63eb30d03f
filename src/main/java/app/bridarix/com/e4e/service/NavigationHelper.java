/*
 * Builds the arguments for a medical-care fragment, picks the fragment class from the view id, and
 * swaps that fragment into R.id.container in a single transaction. One eagerly created instance is
 * shared through getInstance, and it holds no state.
 */
package app.bridarix.com.e4e.service;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bridarix.com.e4e.fragments.MedicalCareMedicationDetailsFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMoreFragment;
import app.bridarix.com.e4e.fragments.MedicalCareWebDetailsFragment;
import app.bridarix.com.e4e.interfaces.LoadingView;

import com.bridarix.ladybird.R;

/**
 * Opens a medical-care entry in place of the host's R.id.container, with the view ids of
 * MedicalCareDetailsActivity: 1-3 a history list, 7 one record (a medication created on mobile,
 * or else a record created by the school).
 */
public class NavigationHelper {
    private static final NavigationHelper instance = new NavigationHelper();

    public static NavigationHelper getInstance() {
        return instance;
    }

    /**
     * With addToBackStack, back returns to what the container showed before. The loading handler,
     * if given, is told that nothing is loading any more.
     */
    public void showView(int viewId, int titleResourceId, AppCompatActivity host, LoadingView loadingHandler, boolean addToBackStack, Bundle args) {
        // Copies args so that the keys added below do not change the caller's Bundle.
        Bundle extras = args != null ? new Bundle(args) : new Bundle();
        extras.putInt("view_id", viewId);
        extras.putString("view_title", host.getString(titleResourceId));
        // created_by_mob reads as false when absent, so a view 7 without it opens the web details
        // fragment. Every id other than 7 opens the list fragment.
        Fragment fragment = viewId != 7 ? new MedicalCareMoreFragment()
                : extras.getBoolean("created_by_mob") ? new MedicalCareMedicationDetailsFragment() : new MedicalCareWebDetailsFragment();
        fragment.setArguments(extras);
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        // commit only schedules the transaction on the main thread, so hideLoading below runs
        // before the new fragment is on screen.
        transaction.commit();
        if (loadingHandler != null) loadingHandler.hideLoading();
    }
}
