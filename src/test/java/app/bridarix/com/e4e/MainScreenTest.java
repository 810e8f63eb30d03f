/*
 * Robolectric tests of the parent's MainActivity against a TestServer, driven through its Material
 * Drawer and account header. Each test starts a fresh server, stores a session, launches the
 * activity and closes the drawer. The open helper selects a drawer entry and returns whatever
 * fragment frame_container then holds, rows reads the texts of the shown recycler list, and badge
 * reads a drawer item's badge. The tests cover screen routing and badge clearing, back navigation,
 * switching child, logout, push badges, language change, the settings refresh and the contact
 * screen.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.service.MyFirebaseMessagingService;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Badgeable;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen of a parent (Omar selected, Lina the other child). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Created in start and stopped in stop, so each test runs against its own server.
     */
    private TestServer server;
    private MainActivity main;
    /**
     * Read from MainActivity's private field by reflection. The contact test reads it again after
     * launching a second activity.
     */
    private Drawer drawer;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        // Storage access and the session are stored before launch, so they are in place when the
        // activity is created.
        StartApp.grantStorage();
        StartApp.storeSession("mona@e4e.example", "mona1234");
        main = StartApp.launch(MainActivity.class);
        drawer = ReflectionHelpers.getField(main, "drawer");
        // Runs the work queued on the main looper during launch before the drawer is touched. The
        // drawer is then closed without animation so it is shut at once.
        shadowOf(Looper.getMainLooper()).idle();
        drawer.getDrawerLayout().closeDrawer(GravityCompat.START, false);
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * A top-level id is selected with its click listener fired. Any other id is looked up among
     * the sub-items of expandable groups and passed to the drawer's click listener by hand. The
     * result is whatever fragment frame_container holds afterwards, which is still the previous
     * one when the entry starts an activity or shows a dialog instead.
     */
    private Fragment open(long id) {
        if (drawer.getDrawerItems().contains(drawer.getDrawerItem(id))) drawer.setSelection(id, true);
        else for (IDrawerItem item : drawer.getDrawerItems())
            // a custom report inside the "Reports" group: clicked as the drawer clicks it
            if (item instanceof ExpandableDrawerItem)
                for (Object report : ((ExpandableDrawerItem) item).getSubItems())
                    if (((IDrawerItem) report).getIdentifier() == id) drawer.getOnDrawerItemClickListener().onItemClick(null, 0, (IDrawerItem) report);
        // Drains the main looper so a committed fragment transaction has run before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        drawer.getDrawerLayout().closeDrawer(GravityCompat.START, false);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The texts of every row of the shown list. */
    private List<String> rows() {
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        List<String> texts = new ArrayList<>();
        // Each position is scrolled to and laid out at 480x800 before its holder is looked up,
        // because a RecyclerView binds holders only for the rows it lays out. A missing list gives
        // an empty result, and a position without a holder is skipped.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) texts.addAll(StartApp.texts(row.itemView));
        }
        return texts;
    }

        /**
         * Throws if the id has no drawer item, if the item is not Badgeable, or if it has no badge
         * set.
         */
        private String badge(long id) {
        return ((Badgeable) drawer.getDrawerItem(id)).getBadge().getText().toString();
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndClearsItsBadge() {
        // Nonzero counts for every kind of missed item are set, and the drawer is redrawn through
        // its private updateNavigationDrawer. Badge 4 should then show the 2 missed messages
        // before any screen opens.
        AppConstants.selectedStudent.setNumberOfMissedNotification(3);
        AppConstants.selectedStudent.setNumberOfMissedMessages(2);
        AppConstants.selectedStudent.setNumberOfMissedPermissionNote(1);
        AppConstants.selectedStudent.setNumberOfMissedMedicalCareNotification(4);
        AppConstants.selectedStudent.setNewDailyReport("New");
        ReflectionHelpers.callInstanceMethod(main, "updateNavigationDrawer");
        assertEquals("2", badge(4));
        // A LinkedHashMap keeps insertion order, so the screens open in this sequence with
        // notifications (id 1) last. Ids 2 and 1110 both lead to ChannelBookMainFragment.
        Map<Long, String> screens = new LinkedHashMap<>();
        screens.put(2L, "ChannelBookMainFragment");
        screens.put(3L, "FoodMenuMainFragment");
        screens.put(4L, "ChatFragment");
        screens.put(5L, "ClassViewFragment");
        screens.put(6L, "PermissionNoteFragment");
        screens.put(8L, "MedicalCareMainFragment");
        screens.put(9L, "BusTrackerFragment");
        screens.put(10L, "CafeteriaCardFragment");
        screens.put(1110L, "ChannelBookMainFragment");
        screens.put(20L, "AboutUsFragment");
        screens.put(21L, "ContactUsFragment");
        screens.put(24L, "FeedbackFragment");
        screens.put(1L, "NotificationsFragment");
        for (Map.Entry<Long, String> screen : screens.entrySet())
            assertEquals("drawer id " + screen.getKey(), screen.getValue(), open(screen.getKey()).getClass().getSimpleName());
        // Having opened every screen, the badges for notifications, id 2, chat, permission notes
        // and medical care must all be empty.
        for (long id : Arrays.asList(1L, 2L, 4L, 6L, 8L)) assertEquals("badge " + id, "", badge(id));
        // Reloading from preferences checks that the cleared counts were stored for both children,
        // not only held in memory.
        AppUtils.loadStudentsList(main);
        AppUtils.loadCurrentStudent(main);
        for (app.bridarix.com.e4e.models.user.StudentsList s : Arrays.asList(AppConstants.selectedStudent, AppConstants.studentsList.get(1))) {
            assertEquals(0, s.getNumberOfMissedNotification() + s.getNumberOfMissedMessages() + s.getNumberOfMissedPermissionNote() + s.getNumberOfMissedMedicalCareNotification());
            assertEquals("", s.getNewDailyReport());
        }
    }

    @Test
    public void backFromAnotherScreenReturnsToNotifications() {
        // Id 24 is the feedback screen. The first back press returns to notifications, and the
        // second, from notifications, finishes the activity.
        open(24);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NotificationsFragment", main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass().getSimpleName());
        // Only the current title shows: beside the tag selector, not also in the action bar.
        assertEquals("Notifications", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("", main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingChildRebuildsTheScreenForTheOtherChild() {
        // Waits for Omar's list to load, so the switch below has rows to replace.
        TestServer.await(() -> rows().contains("Field trip photos"));
        AccountHeader header = ReflectionHelpers.getField(main, "accountHeader");
        // Profile 12 is Lina, and passing true fires the header's profile listener as a tap would.
        header.setActiveProfile(12L, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(12), AppConstants.selectedStudent.getId());
        // Reloading the current student from preferences shows that the switch was stored and
        // gives the full name.
        AppUtils.loadCurrentStudent(main);
        assertEquals("Lina Adel", AppConstants.selectedStudent.getName());
        // The notifications, id 1110 and id 25 entries must be present for the new child too, and
        // the switch must not start any activity.
        assertTrue(StartTest.drawerIds(main).containsAll(Arrays.asList(1L, 1110L, 25L)));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Lina's notifications replace Omar's: the field trip photos were sent to Omar only.
        TestServer.await(() -> rows().contains("Term report") && !rows().contains("Field trip photos"));
    }

    @Test
    public void tappingTheSelectedChildShowsTheProfile() {
        AccountHeader header = ReflectionHelpers.getField(main, "accountHeader");
        // Activating 11, the child already selected, is expected to start UserProfileActivity
        // instead of switching.
        header.setActiveProfile(11L, true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
        // The username is filled in only after the profile data arrives from the server, so the
        // test waits for it.
        TestServer.await(() -> "omar@e4e.example".equals(profile.usernameTextView.getText().toString()));
        assertEquals("Omar Adel", profile.getSupportActionBar().getTitle());
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheLanguage() {
        // A language other than the default is stored first, so its survival through logout can be
        // seen.
        AppUtils.getAppPreferences(main).edit().putString("lang", "de").commit();

        // Id 25 shows a confirmation dialog, and its positive button performs the logout.
        open(25);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(AppUtils.getAppPreferences(main).getString("username", null));
        assertNull(AppUtils.getAppPreferences(main).getString("OAUTH", null));
        assertEquals("de", AppUtils.getAppPreferences(main).getString("lang", null));
        // The last selected student id, 11, stays stored alongside the language, while the
        // username and OAUTH entries are removed.
        assertEquals(11, AppUtils.getAppPreferences(main).getInt("LAST_SELECTED_STUDENT_ID", 0));
        // The splash then offers the intro pager, not the stored session.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // The in-memory selected student is expected to be cleared as well as the stored session.
        assertNull(AppConstants.selectedStudent);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aPushUpdatesTheBadgeWhileTheMainScreenShows() {
        // The flag is cleared so the push finds the permission notes screen not showing, and badge
        // 6 is then expected to read 1.
        AppConstants.isPermissionNotesVisible = false;
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("e4e@fcm.example").addData("FEATURE", "permissionNote").addData("TITLE", "Trip").build());
        // Lets any main-thread work the service queued run before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge(6));
    }

    @Test
    public void languageIsChangedAndKept() {
        // Id 23 starts SettingsActivity instead of showing a fragment.
        open(23);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The lang array's positions: English, Arabic, German, French; each restart shows the choice.
        String[][] choices = {{"de", "Deutsche", "Einstellungen", "Benachrichtigungen"}, {"ar", "اللغة العربية", "الإعدادات", "الإشعارات"},
                {"fr", "Française", "Paramètres", "Notifications"}, {"en", "English", "Settings", "Notifications"}};
        // Each language is picked by its index in the en, ar, de, fr order. Settings must store
        // lang, finish and start a new instance that shows the choice in that language. A fresh
        // MainActivity must then show its title in that language, with right-to-left layout only
        // for Arabic.
        for (String[] choice : choices) {
            ((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(Arrays.asList("en", "ar", "de", "fr").indexOf(choice[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(choice[0], AppUtils.getAppPreferences(settings).getString("lang", null));
            assertTrue(settings.isFinishing());
            settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            assertEquals(choice[1], ((Spinner) settings.findViewById(R.id.language_spinner)).getSelectedItem());
            assertEquals(choice[2], settings.getSupportActionBar().getTitle());
            MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(choice[3], ((TextView) back.findViewById(R.id.toolbar_title)).getText().toString());
            int direction = back.getWindow().getDecorView().getLayoutDirection();
            // choice[0] is the assertion message, so a failure names the language under test.
            assertEquals(choice[0], choice[0].equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR, direction);
        }
    }

    @Test
    public void settingsRefreshesTagsAndSchoolData() {
        // The tags are emptied and the branches nulled, so both must come back from the refresh.
        AppConstants.tags = new java.util.ArrayList<>();
        AppConstants.branchList = null;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.refreshTagsLayout.performClick();
        // The toast appears only when the refresh has finished, so the test waits for its text.
        TestServer.await(() -> "Data has Been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!AppConstants.tags.isEmpty() && AppConstants.branchList.size() == 2);
        assertEquals("6.0.44", settings.versionNumberTv.getText().toString());
        assertTrue(App.getAuthService() != null);
    }

    @Test
    public void contactUsShowsEachContactOnceWhenItsViewIsRebuiltAndTheSixthBranchAtItsPlace() {
        // A branch's email list holds an item with no email: the start loads the branches again.
        server.server.store().getAsJsonArray("branches").get(0).getAsJsonObject().getAsJsonObject("contactUs").getAsJsonArray("emails").add(new JsonObject());
        // Four more branches, so the sixth page marks its own place.
        for (int i = 0; i < 4; i++) server.server.store().getAsJsonArray("branches").add(server.server.store().getAsJsonArray("branches").get(1).deepCopy());
        // Relaunched so start-up reads the edited store: six branches, the first with an email
        // entry that has no email.
        main = StartApp.launch(MainActivity.class);
        drawer = ReflectionHelpers.getField(main, "drawer");
        Fragment contact = open(21);
        List<String> shown = rows();
        assertTrue(shown.contains("info@school.example"));
        // Detaching and attaching again rebuilds the fragment's view. The rows must then match
        // exactly, so no contact appears twice.
        main.getSupportFragmentManager().beginTransaction().detach(contact).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(contact).commitNow();
        assertEquals(shown, rows());
        shadowOf(Looper.getMainLooper()).idle();
        double longitude = 0;
        // Finds the child page whose item_position is 5, the sixth branch, and reads the longitude
        // of the first marker on its map. That longitude must equal AppConstants.longitude6.
        for (Fragment page : contact.getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("item_position") == 5) longitude = ReflectionHelpers.<GoogleMap>getField(page, "map").markers.get(0).getPosition().longitude;
        assertEquals(AppConstants.longitude6, longitude, 0);
    }
}
