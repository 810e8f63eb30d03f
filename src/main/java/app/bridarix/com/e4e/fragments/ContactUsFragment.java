/*
 * Shows one page per branch in a ViewPager with sliding tabs, taking the branches from
 * AppConstants.branchList and showing a connection snackbar when that list is null or empty. The
 * view is built inside a try block, so an exception during setup is printed and the view inflated
 * so far, or null, is returned.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.adapters.BranchPagerAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import com.bridarix.ladybird.R;

import java.util.Collections;
import java.util.List;

public class ContactUsFragment extends Fragment {

    private SlidingTabLayout tabLayout;
    private List<Branch> branches = Collections.emptyList();

    private void showConnectionError() {
        if (getActivity() != null)
            SnackbarUtils.showShortSnackbar(getActivity().getResources().getString(R.string.cannot_connect), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With no branches the pager is still built, over the empty list.
        if (AppConstants.branchList != null && AppConstants.branchList.size() > 0)
            branches = AppConstants.branchList;
        else
            showConnectionError();

        View view = null;

        try {
            view = inflater.inflate(R.layout.fragment_contact_us_main, container, false);

            ViewPager pager = view.findViewById(R.id.pager);
            BranchPagerAdapter adapter = new BranchPagerAdapter(getChildFragmentManager(), branches);
            // Keeps every branch page alive; an empty list gives 0, which ViewPager raises to its
            // minimum of 1.
            pager.setOffscreenPageLimit(branches.size());
            pager.setAdapter(adapter);
            tabLayout = view.findViewById(R.id.tabs);
            // Tab visibility follows AppConstants.branchCount, not branches.size().
            if (AppConstants.branchCount <= 1)
                tabLayout.setVisibility(View.GONE);
            tabLayout.setDistributeEvenly(true);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // The tab indicator uses the same color at every position.
                    return getResources().getColor(R.color.tabsScrollColor);
                }
            });
            tabLayout.setViewPager(pager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The tab layout reference is dropped and any snackbar still showing is dismissed before
        // the view goes away.
        tabLayout = null;
        SnackbarUtils.dismissSnackbar();
        super.onDestroyView();
    }
}
