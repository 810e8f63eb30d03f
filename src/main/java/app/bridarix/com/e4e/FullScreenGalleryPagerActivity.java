/*
 * Shows a list of image URLs full screen in a swipeable pager, starting at a given position and
 * optionally showing one description per page. The "IMAGES" extra feeds
 * FullScreenGalleryPagerAdapter, the "POSITION" extra picks the first page, and a page listener
 * keeps the description text in step. The gallery menu item opens GalleryActivity with the same
 * images and the current page; when that returns RESULT_OK, the pager jumps to the page it
 * reports. Storage read and write permissions are requested when either is missing.
 */
package app.bridarix.com.e4e;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.adapters.FullScreenGalleryPagerAdapter;

import com.bridarix.ladybird.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FullScreenGalleryPagerActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private List<String> imageUrls;
    private List<String> descriptions;
    private TextView descriptionView;
    /**
     * Request code shared by startActivityForResult and onActivityResult to recognise
     * GalleryActivity's reply.
     */
    private static int galleryRequestCode = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            // The reply is read under "POSITION", a different key from the "POS" sent to
            // GalleryActivity, and without it the pager moves to page 0. Passing false switches
            // pages without a scroll animation.
            viewPager.setCurrentItem(data.getIntExtra("POSITION", 0), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_gallery_pager_activity);
        // The extra must hold an ArrayList, since the adapter receives it cast to that type.
        imageUrls = (List<String>) getIntent().getSerializableExtra("IMAGES");
        viewPager = findViewById(R.id.pager);
        descriptionView = findViewById(R.id.tvCardDescription);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FullScreenGalleryPagerAdapter(getSupportFragmentManager(), (ArrayList<String>) imageUrls, this));
        int position = getIntent().getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);
        descriptions = (List<String>) getIntent().getSerializableExtra("description");
        // Descriptions are optional, but when present there must be at least one per image, since
        // each selected page index is looked up in this list.
        if (null != descriptions){
            descriptionView.setText(descriptions.get(position));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    descriptionView.setText(descriptions.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        UnderlinePageIndicator indicator = findViewById(R.id.titles);
        indicator.setViewPager(viewPager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Requests only when the system advises no rationale for either permission, as before
            // a first request or after a permanent denial; once a rationale is advised, nothing is
            // asked here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 20:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.gallerymenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gallery) {
            Intent intent = new Intent(FullScreenGalleryPagerActivity.this, GalleryActivity.class);
            // The images are read back as a string array list from the same extra this screen was
            // started with.
            intent.putStringArrayListExtra("IMAGES", getIntent().getStringArrayListExtra("IMAGES"));
            intent.putExtra("POS", viewPager.getCurrentItem());
            startActivityForResult(intent, galleryRequestCode);
        }
        if (item.getItemId() == android.R.id.home) {
            // The up button just closes this screen.
            finish();
        }
        return false;
    }
}
