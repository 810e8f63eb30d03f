/*
 * Pages through a list of branches, giving each page a GalleryPagerFragment built from its
 * position and Branch, and titling each page with that branch's name.
 */
package app.bridarix.com.e4e.NewAboutUs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.fragments.GalleryPagerFragment;

import java.util.List;

public class BranchPagerAdapter extends FragmentStatePagerAdapter {

    private List<Branch> branches;

    public BranchPagerAdapter(FragmentManager fm, List<Branch> branches) {
        super(fm);
        this.branches = branches;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount, which reads the same list; the list is kept by
        // reference as passed to the constructor.
        return GalleryPagerFragment.newInstance(position, branches.get(position));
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
