/*
 * Builds contact pages from a list of branches fixed at construction. getItem passes each fragment
 * its index and its Branch, and getPageTitle reads the same index for the tab label. getCount
 * follows the list's size, so pages and branches stay one to one.
 */
package app.bridarix.com.e4e.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.fragments.ContactUsPagerFragment;

import java.util.List;

/**
 * The contact screen's pager: one ContactUsPagerFragment page per branch, titled by branch name.
 */
public class BranchPagerAdapter extends FragmentStatePagerAdapter {

    private List<Branch> branches;

    public BranchPagerAdapter(FragmentManager fm, List<Branch> branches) {
        super(fm);
        this.branches = branches;
    }

    @Override
    public Fragment getItem(int position) {
        return ContactUsPagerFragment.newInstance(position, branches.get(position));
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return branches.get(position).getBranchName();
    }
}
