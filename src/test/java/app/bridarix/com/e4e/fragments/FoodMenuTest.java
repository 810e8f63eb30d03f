/*
 * Robolectric tests of FoodMenuMainFragment. Each test signs in through App's auth service against
 * a TestServer and sets AppConstants.accessToken and AppConstants.selectedStudent. It then
 * attaches the fragment to a bare AppCompatActivity and reads back the week's pager, its tab strip
 * and each day's meal list. Views are inspected only after TestServer.await sees the pager or the
 * retry layout RL become visible. A test can edit the server's JSON store before open to shape
 * what the fragment loads, and the server is stopped after every test.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The week's food menu against the stand-in server, as the mother Mona. */
@RunWith(RobolectricTestRunner.class)
public class FoodMenuTest {
    /**
     * Created in start and stopped in stop, so each test begins with an unedited store.
     */
    private TestServer server;
    /**
     * Kept so a test can recreate the activity and reach the new instance through
     * controller.get().
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    /**
     * Sign-in takes two synchronous calls: the credentials yield a refresh token, which is
     * exchanged for an access token. AppConstants.accessToken has to hold the bearer value before
     * any fragment is attached.
     */
    @Before
    public void start() throws Exception {
        server = new TestServer();
        String refresh = App.getAuthService().getRefreshToken("mona@e4e.example", "mona1234").execute().body().getRefreshToken().getValue();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh).execute().body().getValue();
        // setup drives the activity to resumed, so commitNow in open runs the fragment's lifecycle
        // at once.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * selectedStudent must be set before the commit, because the fragment is attached and started
     * inside commitNow. Parsing the one-field JSON fills only id, and every other StudentsList
     * field keeps its default.
     */
    private FoodMenuMainFragment open(int studentId) {
        AppConstants.selectedStudent = new Gson().fromJson("{\"id\":" + studentId + "}", StudentsList.class);
        FoodMenuMainFragment fragment = new FoodMenuMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The rows the current page's list shows, name and description each. */
    private static List<String> meals(FoodMenuMainFragment menu) {
        TestServer.await(() -> true);
        // Asking the pager's fragment adapter to instantiate the current position hands back the
        // page fragment already in place, so its view holds that day's list. The id
        // food_menu_pager names this inner RecyclerView, not the ViewPager.
        View page = ((Fragment) menu.pager.getAdapter().instantiateItem(menu.pager, menu.pager.getCurrentItem())).getView();
        RecyclerView list = page.findViewById(R.id.food_menu_pager);
        List<String> rows = new ArrayList<>();
        // Each row is bound into a fresh holder of view type 0 instead of being read from laid-out
        // children, so rows that are off screen are still collected.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            // trim drops the joining space when one TextView is empty, so a row with only a
            // message equals that message string.
            rows.add((((TextView) holder.itemView.findViewById(R.id.meal_name)).getText() + " " + ((TextView) holder.itemView.findViewById(R.id.meal_description)).getText()).trim());
        }
        return rows;
    }

    @Test
    public void foodMenuShowsTheDaysOfTheWeekWithTheirMeals() {
        FoodMenuMainFragment menu = open(11);
        TestServer.await(() -> menu.pager.getVisibility() == View.VISIBLE);
        assertEquals("From 12-05 To 16-05", menu.dateTextView.getText().toString());
        ViewPager pager = menu.pager;
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Sunday", pager.getAdapter().getPageTitle(0));
        assertEquals("Thursday", pager.getAdapter().getPageTitle(4));
        assertEquals(List.of("Breakfast Cheese sandwich", "Lunch Chicken and rice"), meals(menu));

        ((ViewGroup) menu.tabs.getChildAt(0)).getChildAt(2).performClick();
        // The click above goes to child 2 of the tab strip's first child, the container of the tab
        // views, so the pager must now be on its third page (index 2).
        TestServer.await(() -> true);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("Breakfast Eggs and bread", "Lunch Fish and potatoes"), meals(menu));
    }

    @Test
    public void aDayWithNoMenuSaysSo() {
        server.server.store().getAsJsonArray("foodMenus").get(0).getAsJsonObject().getAsJsonArray("foodMenuDaysList")
                .get(4).getAsJsonObject().add("meals", new JsonArray());
        FoodMenuMainFragment menu = open(11);
        TestServer.await(() -> menu.pager.getVisibility() == View.VISIBLE);
        // The fifth page is selected directly on the pager rather than through a tab.
        menu.pager.setCurrentItem(4);
        assertEquals(List.of(activity.getString(R.string.no_food_menu_day)), meals(menu));
    }

    @Test
    public void aWeekWithNoMenuOffersToTryAgain() {
        FoodMenuMainFragment menu = open(12);
        TestServer.await(() -> menu.RL.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.pager.getVisibility());
        menu.tryAgain.performClick();
        TestServer.await(() -> menu.RL.getVisibility() == View.VISIBLE && menu.loadingRL.getVisibility() == View.GONE);
    }

    @Test
    public void noSelectedStudentOffersToTryAgain() {
        AppConstants.selectedStudent = null;
        FoodMenuMainFragment menu = new FoodMenuMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        TestServer.await(() -> menu.RL.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMenuIsShownAgainWhenTheScreenIsRecreated() {
        FoodMenuMainFragment first = open(11);
        TestServer.await(() -> first.pager.getVisibility() == View.VISIBLE);
        controller.recreate();
        FoodMenuMainFragment menu = (FoodMenuMainFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestServer.await(() -> menu.pager.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Breakfast Cheese sandwich", "Lunch Chicken and rice"), meals(menu));
        // Leaving the menu leaves none of its pages behind.
        controller.get().getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
        assertEquals(List.of(), controller.get().getSupportFragmentManager().getFragments());
    }
}
