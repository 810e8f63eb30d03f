/*
 * Robolectric tests of FullScreenGalleryPagerActivity, each started with the same intent: image
 * URLs and descriptions as index-matched lists, plus a start position. The first test checks the
 * opening page and that the description text follows page changes. The second recreates the
 * activity and checks that clicking a page's image still starts an activity with that page's URL.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen gallery the reports and the chat open: one page per image, with its description. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenGalleryPagerActivityTest {

    /**
     * IMAGES and description are paired by index, and POSITION 1 selects the second pair, so the
     * gallery should open on b.png with "Library".
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), FullScreenGalleryPagerActivity.class)
                .putExtra("IMAGES", new ArrayList<>(Arrays.asList("http://localhost/a.png", "http://localhost/b.png")))
                .putExtra("description", new ArrayList<>(Arrays.asList("Campus", "Library")))
                .putExtra("POSITION", 1);
    }

    @Test
    public void opensAtTheGivenImageAndFollowsThePageDescriptions() {
        FullScreenGalleryPagerActivity gallery = Robolectric.buildActivity(FullScreenGalleryPagerActivity.class, intent()).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        TextView description = gallery.findViewById(R.id.tvCardDescription);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Library", description.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("Campus", description.getText().toString());
    }

    @Test
    public void aRecreatedGalleryKeepsItsImages() {
        ActivityController<FullScreenGalleryPagerActivity> gallery = Robolectric.buildActivity(FullScreenGalleryPagerActivity.class, intent()).setup();
        // Recreation replaces the activity and its pager, so the URL checked below has to reach
        // the new instance.
        gallery.recreate();
        ViewPager pager = gallery.get().findViewById(R.id.pager);
        // instantiateItem returns the adapter's fragment for position 1, whether created or
        // reused, so its view can be clicked directly without scrolling the pager.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        page.getView().findViewById(R.id.image).performClick();
        assertEquals("http://localhost/b.png", shadowOf(gallery.get()).getNextStartedActivity().getStringExtra("imageURL"));
    }
}
