package app.bridarix.com.e4e.NewAboutUs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k;

import java.util.List;

/**
 * Builds one SliderItemFragment per image, using position as the index into the list held by
 * reference from construction.
 */
public class SliderPagerAdapter extends k {

    private List<GalleryImage> images;

    public SliderPagerAdapter(FragmentManager fm, List<GalleryImage> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment v(int position) {
        return SliderItemFragment.newInstance(position, images.get(position));
    }

    @Override
    public int e() {
        return images.size();
    }
}
