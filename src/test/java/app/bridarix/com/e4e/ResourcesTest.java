/*
 * Checks under Robolectric that the app's layouts and preference XML resolve at run time.
 * NewsletterActivity is set up and its first content view is read, and SettingsFragment is
 * attached to a bare host Activity so its preference screen and list view can be inspected.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's R, its linked resource APK and its manifest are what the activities run on. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void newsletterShowsItsLayout() {
        NewsletterActivity activity = Robolectric.setupActivity(NewsletterActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the inflated layout, and the test
        // expects that root's first child to be a TextView reading Newsletter, so reordering the
        // layout breaks it.
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals("Newsletter", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsFragmentReadsItsPreferenceScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        SettingsFragment fragment = new SettingsFragment();
        // commitNow runs the transaction synchronously, so the fragment's view and preference
        // screen exist before the assertions below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getPreferenceScreen());
        View list = fragment.getView().findViewById(android.R.id.list);
        assertNotNull(list);
    }
}
