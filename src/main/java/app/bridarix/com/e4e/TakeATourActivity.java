/*
 * Shows a tour screen where a navigation drawer switches the main container between About Us,
 * Contact Us and Gallery fragments. The activity opens on About Us. currentTabId records the tab
 * on screen, so choosing the tab already shown adds no fragment. The drawer's state is written to
 * the saved-instance bundle and handed back to the builder on recreation, and Back closes an open
 * drawer before leaving the activity.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bridarix.com.e4e.NewAboutUs.GalleryMainFragment;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.utils.LocaleUtils;

import com.bridarix.ladybird.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class TakeATourActivity extends AppCompatActivity {

    private Drawer drawer = null;
    /**
     * Starts at 1 to match the About Us fragment that onCreate commits directly. Otherwise the
     * first About Us click would replace it with an identical fragment.
     */
    private int currentTabId = 1;

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_a_tour);
        LocaleUtils.applySavedLocale(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");


        // The identifiers 1, 2 and 3 given to the drawer items are the values the click listener
        // and setSelection compare against.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withShowDrawerOnFirstLaunch(true)
                .withSavedInstance(savedInstanceState)
                .addDrawerItems(
                        new SecondaryDrawerItem().withName(R.string.about_us).withIcon(R.drawable.test_ic_aboutus).withIconTintingEnabled(true).withIdentifier(1),
                        new SecondaryDrawerItem().withName(R.string.contact_us).withIcon(R.drawable.test_ic_contactus).withIconTintingEnabled(true).withIdentifier(2),
                        new SecondaryDrawerItem().withName(R.string.gallery).withIcon(R.drawable.test_ic_gallery).withIconTintingEnabled(true).withIdentifier(3))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            Fragment fragment = null;
                            // Each branch needs both the clicked identifier and a different
                            // current tab. Clicking the tab on screen, or an item without one of
                            // these identifiers, leaves fragment null and commits nothing.
                            if (drawerItem.getIdentifier() == 1 && currentTabId != 1) {
                                currentTabId = 1;
                                fragment = new AboutUsFragment();
                                getSupportActionBar().setTitle(getResources().getString(R.string.about_us));
                            } else if (drawerItem.getIdentifier() == 2 && currentTabId != 2) {
                                currentTabId = 2;
                                fragment = new ContactUsFragment();
                                getSupportActionBar().setTitle(getResources().getString(R.string.contact_us));
                            } else if (drawerItem.getIdentifier() == 3 && currentTabId != 3) {
                                currentTabId = 3;
                                fragment = new GalleryMainFragment();
                                getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
                            }
                            if (fragment != null) {
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.frame_container, fragment);
                                fragmentTransaction.commit();
                            }
                        }
                        // Returning false leaves the drawer's own click handling, such as closing,
                        // to the library.
                        return false;
                    }
                })
                .build();

        // Selects the About Us item by identifier. Because currentTabId is already 1, any click
        // callback this triggers adds no fragment, and the initial fragment is committed just
        // below instead.
        drawer.setSelection(1);

        AboutUsFragment fragment = new AboutUsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();

        // The toolbar title is set on the activity here, while later tab switches set it through
        // the support action bar.
        setTitle(getResources().getString(R.string.about_us));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawer != null) {
            drawer = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button goes through onBackPressed, so it first closes an open drawer before
        // leaving the screen.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
