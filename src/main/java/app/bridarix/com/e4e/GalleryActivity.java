/*
 * Shows the image URL strings passed in the "IMAGES" extra as a two-column vertical staggered
 * grid, scrolled to the "POS" index (0 when absent), under a toolbar whose up arrow closes the
 * screen. GalleryAdapter2 receives the list and this activity and handles each item.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.bridarix.com.e4e.adapters.GalleryAdapter2;

import com.bridarix.ladybird.R;

public class GalleryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        recyclerView = findViewById(R.id.my_recycler_view);
        // Fixed size tells the RecyclerView that changes to its items don't change its own bounds,
        // so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter2(getIntent().getStringArrayListExtra("IMAGES"), this);
        recyclerView.setAdapter(adapter);

        // Scrolling right after the adapter is attached brings the requested image into view on
        // open.
        recyclerView.scrollToPosition(getIntent().getIntExtra("POS", 0));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return false;
        }
        return false;
    }
}
