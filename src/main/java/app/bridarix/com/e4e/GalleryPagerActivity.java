/*
 * Pages through a parcelled list of GalleryImage items in a swipeable pager with a row of dot
 * indicators, opening at the page passed as "Position" (0 when absent). SliderPagerAdapter builds
 * the pages for the list through the support fragment manager.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.NewAboutUs.SliderPagerAdapter;
import app.bridarix.com.e4e.utils.ToolbarUtils;
import app.bridarix.com.e4e.view.ViewPagerCustomDuration;

import com.bridarix.ladybird.R;

import me.relex.circleindicator.CircleIndicator;

import java.util.ArrayList;

public class GalleryPagerActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallarypager);
        ToolbarUtils.setupToolbarWithBack(this, getResources().getString(R.string.gallery), false);


        Bundle bundle = getIntent().getExtras();
        int position = bundle.getInt("Position", 0);

        ArrayList<GalleryImage> galleryList = bundle.getParcelableArrayList("Gallery_images");

        ViewPagerCustomDuration viewPager = findViewById(R.id.pager);
        CircleIndicator circleIndicator = findViewById(R.id.indicator);

        viewPager.setAdapter(new SliderPagerAdapter(getSupportFragmentManager(), galleryList));

        // The adapter and start page are set before the indicator is attached, so the dots match
        // the full list with the right one selected.
        viewPager.setCurrentItem(position);
        circleIndicator.setViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen within the same task,
                // rather than just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
