/*
 * Pages through a list of gallery images, creating for each position a SliderItemFragment that
 * carries that position and its image.
 */
package app.bridarix.com.e4e.NewAboutUs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {

    private List<GalleryImage> images;

    public SliderPagerAdapter(FragmentManager fm, List<GalleryImage> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is kept by reference; valid positions run from 0 to getCount minus one.
        return SliderItemFragment.newInstance(position, images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
