/*
 * Creates one FullScreenImageFragment per index of imageUrls and hands each page the activity
 * along with its URL. The page count follows the list's size. getItem builds a new fragment
 * whenever the state pager needs a page again, so nothing here holds the fragments.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bridarix.com.e4e.fragments.FullScreenImageFragment;

import java.util.ArrayList;

/**
 * One full-screen image page per URL, in the order given.
 */
public class FullScreenGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> imageUrls;
    private final Activity activity;

    public FullScreenGalleryPagerAdapter(FragmentManager fragmentManager, ArrayList<String> imageUrls, Activity activity) {
        super(fragmentManager);
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Passes a non-null activity, unlike the image pages of AttachmentPagerAdapter.
        return new FullScreenImageFragment(imageUrls.get(position), activity);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }
}
