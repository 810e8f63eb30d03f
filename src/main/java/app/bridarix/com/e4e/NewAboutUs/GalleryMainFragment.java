/*
 * Shows the branches as tabs over a ViewPager whose pages come from BranchPagerAdapter. The branch
 * data is read from the static AppConstants.branchList, which has to be filled before onCreateView
 * runs; when it is null or empty the pager receives an empty list and a short connection-error
 * snackbar appears instead.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;

import java.util.Collections;
import java.util.List;

public class GalleryMainFragment extends Fragment {

    @BindView(R.id.gallery_pager_tabs)
    SlidingTabLayout mTabs;
    /**
     * Starts as an empty list so the adapter always gets a non-null list, even when no branches
     * are loaded.
     */
    private List<Branch> branches = Collections.emptyList();
    @BindView(R.id.gallery_pager)
    ViewPager mViewPager;

    public GalleryMainFragment() {
        // Required empty public constructor
    }


    private void showConnectionError() {
        // getActivity is null while the fragment is detached; in that case no message is shown.
        if (getActivity() != null) {
            SnackbarUtils.showShortSnackbar(getActivity().getResources().getString(R.string.cannot_connect), getActivity());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_main, container, false);
        ButterKnife.bind(this, rootView);
        if (AppConstants.branchList != null && AppConstants.branchList.size() > 0) {
            branches = AppConstants.branchList;
        } else {
            showConnectionError();
        }
        BranchPagerAdapter branchPagerAdapter = new BranchPagerAdapter(getChildFragmentManager(), branches);
        // Keeps up to three pages on each side of the current one alive, so switching among a few
        // branches does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(3);
        mTabs.setDistributeEvenly(true);
        mViewPager.setAdapter(branchPagerAdapter);
        // Visibility follows AppConstants.branchCount, not branches.size(). A value of 1 or less
        // hides the tabs.
        if (AppConstants.branchCount <= 1) {
            mTabs.setVisibility(View.GONE);
        }
        mTabs.setDistributeEvenly(true);
        // Every tab indicator uses the same tabsScrollColor, whatever the position.
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        mTabs.setViewPager(mViewPager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTabs = null;
    }
}
