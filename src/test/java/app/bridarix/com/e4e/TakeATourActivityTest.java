/*
 * Checks TakeATourActivity's about us, contact us and gallery screens without a login. Before each
 * test the branches are fetched from TestServer and copied into AppConstants the way the splash
 * does, and the activity is built only after that because it reads those statics. openDrawerItem
 * clicks a drawer row and lets the main looper run for a second. pageList waits for a ViewPager's
 * first page and returns that page's RecyclerView.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.BranchData;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.GalleryPagerFragment;
import app.bridarix.com.e4e.helper.App;

import com.bridarix.ladybird.R;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tour's about us, contact us per branch and gallery, from the branches' data, without a login. */
@RunWith(RobolectricTestRunner.class)
public class TakeATourActivityTest {
    private TestServer server;
    private TakeATourActivity activity;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        // With no access token, the branch request goes out as a logged-out visitor's would.
        AppConstants.accessToken = null;
        // Filled as SplashActivity.fetchBranches fills them.
        List<BranchData> branches = App.getAuthService().getBranchesData("1").execute().body();
        // About us comes from the first branch only, while branchCount and branchList cover every
        // branch.
        AppConstants.aboutUsList = branches.get(0).getAboutUs();
        AppConstants.branchCount = branches.size();
        AppConstants.branchList = new ArrayList<>();
        for (BranchData b : branches) {
            AppConstants.branchList.add(new Branch.BranchBuilder().withBranchName(b.getBranchName()).withContactUs(b.getContactUs()).withImages(b.getImages()).withAboutUs(b.getAboutUs()).build());
        }
        // Robolectric starts no content providers: Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(TakeATourActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    private void openDrawerItem(int position) {
        RecyclerView items = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Only rows the RecyclerView has laid out have a view holder, so a position off screen
        // would give null here.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        // One second of main-looper time lets the drawer's click handling and fragment change run
        // before the test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView pageList(int id) {
        ViewPager pager = activity.findViewById(id);
        // Polls up to 50 times, 100 ms apart, so about five seconds of looper time, for the pager
        // to add its first page.
        for (int i = 0; i < 50 && pager.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only the pager's first child is read, so the list returned belongs to the first page.
        return pager.getChildAt(0).findViewById(R.id.my_recycler_view);
    }

    @Test
    public void aboutUsShownFirst() {
        assertEquals("Who we are", ((TextView) activity.findViewById(R.id.tv_about_title)).getText().toString());
        // The first branch's about us data produces two children in the container.
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.about_us_container)).getChildCount());
    }

    @Test
    public void contactUsShowsOnePagePerBranch() {
        openDrawerItem(1);
        ViewPager pager = activity.findViewById(R.id.pager);
        // There is one page per branch, and each page is titled with its branch's name.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("New Cairo Branch", pager.getAdapter().getPageTitle(1));
        RecyclerView contacts = pageList(R.id.pager);
        // address, website, two phones, one e-mail, three social pages
        assertEquals(8, contacts.getAdapter().getItemCount());
        // Position 2 is the first phone number, after address and website. Clicking it starts a
        // dial Intent carrying the number exactly as it is stored.
        contacts.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+20 2 1234 5678", dial.getData().toString());
    }

    @Test
    public void galleryShowsBranchImagesAndOpensPager() {
        openDrawerItem(2);
        RecyclerView images = pageList(R.id.gallery_pager);
        assertEquals(2, images.getAdapter().getItemCount());
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The clicked index travels in the Position extra, and the gallery pager opens on that
        // item.
        assertEquals(1, intent.getIntExtra("Position", 0));
        GalleryPagerActivity gallery = Robolectric.buildActivity(GalleryPagerActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void branchWithoutImagesShowsHint() {
        // A branch built with only a name has no images, so the fragment shows the retry layout
        // with the cannot_connect hint and never sets an adapter on its list.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, GalleryPagerFragment.newInstance(0, new Branch.BranchBuilder().withBranchName("Empty").build())).commitNow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryRelativeLayout).getVisibility());
        assertEquals(activity.getString(R.string.cannot_connect), ((TextView) activity.findViewById(R.id.tvHint)).getText().toString());
        assertNull(((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter());
    }
}
