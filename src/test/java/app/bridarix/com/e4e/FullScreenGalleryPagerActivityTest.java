package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridarix.ladybird.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen gallery the reports and the chat open: one page per image, with its description. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenGalleryPagerActivityTest {

    @Test
    public void opensAtTheGivenImageAndFollowsThePageDescriptions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenGalleryPagerActivity.class)
                .putExtra("IMAGES", new ArrayList<>(Arrays.asList("http://localhost/a.png", "http://localhost/b.png")))
                .putExtra("description", new ArrayList<>(Arrays.asList("Campus", "Library")))
                .putExtra("POSITION", 1);
        FullScreenGalleryPagerActivity gallery = Robolectric.buildActivity(FullScreenGalleryPagerActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        TextView description = gallery.findViewById(R.id.tvCardDescription);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Library", description.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("Campus", description.getText().toString());
    }
}
