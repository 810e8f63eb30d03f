/*
 * Exercises the start, login, access-code registration and session rules in Robolectric, with a
 * fresh TestServer for each test. Each test builds activities directly, clicks their views, and
 * then reads the next started Intent through the activity's shadow to see where the flow went.
 * TestServer.await waits for network answers. Tests share state through AppConstants statics and
 * the app preferences, which StartApp.storeSession fills before StartApp.launch runs the splash
 * chain. Private fields such as drawer, validityCall and retrofit are reached with
 * ReflectionHelpers. drawerIds, byText and startedName are small view and Intent helpers the tests
 * reuse.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.fragments.NotificationsFragment;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start, login, access code and registration, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Created before each test and stopped after it; tests read the server's stored data through
     * server.server.store().
     */
    private TestServer server;

    @Before
    public void start() {
        server = new TestServer();
        // Storage is granted before every test so that no splash chain stops at a permission
        // request.
        StartApp.grantStorage();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * Reads MainActivity's private drawer field and lists identifiers in drawer order: each
     * top-level item, followed by one level of sub items where the item is expandable.
     */
    static List<Long> drawerIds(MainActivity main) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : ((Drawer) ReflectionHelpers.getField(main, "drawer")).getDrawerItems()) {
            ids.add(item.getIdentifier());
            // Two or more custom reports sit in a "Reports" group.
            if (item instanceof ExpandableDrawerItem)
                for (Object report : ((ExpandableDrawerItem) item).getSubItems()) ids.add(((IDrawerItem) report).getIdentifier());
        }
        return ids;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when none matches. Unlike StartApp.texts, it does not check visibility.
     */
    static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String startedName(Activity activity) {
        // Peeking leaves the Intent queued, so a later getNextStartedActivity still returns it. A
        // null result means the activity started nothing.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void storedParentSessionRunsTheChainToTheMainScreen() throws IOException {
        StartApp.storeSession("mona@e4e.example", "mona1234");
        MainActivity main = StartApp.launch(MainActivity.class);
        // The splash chain stores when the session started; the default of 0 here means the key
        // was never written.
        assertTrue(AppUtils.getAppPreferences(main).getLong("OAUTHStartDate", 0) > 0);
        assertFalse(AppConstants.tags.isEmpty());
        assertFalse(AppConstants.customReports.isEmpty());
        assertNotNull(AppConstants.branchList);
        // For this account the first fragment is NotificationsFragment, and its title text must
        // appear among the window's visible texts.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NotificationsFragment);
        assertTrue(StartApp.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.notification)));
    }

    @Test
    public void withoutSessionTheIntroOffersLoginRegistrationAndTour() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.container);
        // Seven intro pages are expected, so adding or removing a page in the adapter changes this
        // count.
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(StartApp.texts(pager).contains(splash.getString(R.string.splash_title_Notification)));
        // Each button is found by its label and clicked. getNextStartedActivity consumes the
        // Intent, so each of the three checks sees only the Intent from its own click.
        byText(splash.getWindow().getDecorView(), splash.getString(R.string.btnLogin)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        byText(splash.getWindow().getDecorView(), splash.getString(R.string.start_register)).performClick();
        assertEquals(AccessCodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        byText(splash.getWindow().getDecorView(), splash.getString(R.string.start_take_a_tour)).performClick();
        assertEquals(TakeATourActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills in and submits the login form, then waits for the loading dialog to close. The dialog
     * closes whether the server accepts or refuses, so the caller decides the outcome afterwards.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etUsername.setText(username);
        login.etPassword.setText(password);
        login.btnLogin.performClick();
        TestServer.await(() -> !login.loadingDialog.isShowing());
        return login;
    }

    /** Login lands on the main screen, which sends a session without a start date through the splash chain. */
    private MainActivity mainAfterLogin(LoginActivity login) {
        // startedName only peeks, so the same Intent is still there for the next line to consume.
        assertEquals(MainActivity.class.getName(), startedName(login));
        Activity first = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // This first MainActivity hands control to SplashActivity because no session start date is
        // stored yet. The MainActivity that launch builds afterwards gets past that check.
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        return StartApp.launch(MainActivity.class);
    }

    @Test
    public void parentAndStudentLogInAndLandOnTheMainScreen() {
        MainActivity main = mainAfterLogin(login("mona", "mona1234"));
        // The parent login stores parent id 101, the parent-type flag and two children in the
        // list.
        assertEquals(101, AppUtils.getAppPreferences(main).getInt("parentId", 0));
        assertTrue(AppUtils.getAppPreferences(main).getBoolean("UserParentType", false));
        assertEquals(2, AppConstants.studentsList.size());
        assertEquals("Omar Adel", AppConstants.selectedStudent.getName());

        // Clearing every preference removes the session, so the second login starts from nothing.
        AppUtils.getAppPreferences(main).edit().clear().commit();
        main = mainAfterLogin(login("omar", "omar1234"));
        // A student login stores parentId -1, and its drawer still holds entry 1.
        assertEquals(-1, AppUtils.getAppPreferences(main).getInt("parentId", 0));
        assertEquals("omar@e4e.example", AppConstants.selectedStudent.getUsername());
        assertTrue(drawerIds(main).contains(1L));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = login("mona", "wrong");
        // On refusal nothing is started, the server's message is shown in the window, and no
        // username is saved.
        assertNull(startedName(login));
        TestServer.await(() -> StartApp.texts(login.getWindow().getDecorView()).contains("invalid login credentials"));
        assertNull(AppUtils.getAppPreferences(login).getString("username", null));
    }

    @Test
    public void accessCodeIsRedeemedAndTheAccountRegistered() {
        AccessCodeActivity code = Robolectric.buildActivity(AccessCodeActivity.class).setup().get();
        code.etAccessCode.setText("NO-SUCH-CODE");
        code.btnSubmit.performClick();
        // An unknown code only closes the progress dialog; no activity is started.
        TestServer.await(() -> !code.progressDialog.isShowing());
        assertNull(startedName(code));

        code.etAccessCode.setText("PARENT-2024");
        code.btnSubmit.performClick();
        // A valid code starts RegisterActivity and passes the user type and the name the server
        // holds for that code as extras.
        TestServer.await(() -> startedName(code) != null);
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PARENT", next.getStringExtra("user"));
        assertEquals("Karim Hassan", next.getStringExtra("name"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals("Karim Hassan", register.etStudentName.getText().toString());
        register.etStudentUsername.setText("karim");
        register.etPassword.setText("karim1234");
        register.etConfirmPassword.setText("karim12345");
        register.etEmail.setText("karim@mail.example");
        register.etMobileNumber.setText("01001234567");
        register.btnRegister.performClick();
        // A mismatched confirmation shows the password_mismatch text, and no progress dialog is
        // ever created, so nothing was sent.
        TestServer.await(() -> StartApp.texts(register.getWindow().getDecorView()).contains(register.getString(R.string.password_mismatch)));
        assertNull(register.progressDialog);

        register.etConfirmPassword.setText("karim1234");
        // The account has the bus tracker: the address is asked for, and required.
        TestServer.await(() -> register.etAddressLayout.getVisibility() == View.VISIBLE);
        register.btnRegister.performClick();
        // With the address still empty, register sets an error on the address layout instead of
        // submitting.
        assertNotNull(register.etAddressLayout.getError());
        // Entering the address field opens the place picker; leaving it does not.
        register.etAddress.requestFocus();
        assertEquals(AutocompleteActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        register.etEmail.requestFocus();
        assertNull(startedName(register));
        // btnSelectAddress opens the picker too. Its Intent is kept so the result below can be
        // matched to the request.
        register.btnSelectAddress.performClick();
        Intent picker = shadowOf(register).getNextStartedActivity();
        AutocompleteActivity place = Robolectric.buildActivity(AutocompleteActivity.class, picker).setup().get();
        // The picker's content is read as three text fields followed by a confirm button at index
        // 3. Clicking the button sets the result Intent that is read just below.
        ViewGroup form = (ViewGroup) ((ViewGroup) place.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("7 Garden Street, Cairo");
        ((TextView) form.getChildAt(1)).setText("30.05");
        ((TextView) form.getChildAt(2)).setText("31.24");
        form.getChildAt(3).performClick();
        // receiveResult hands the picker's result to the register screen, as happens when a
        // started activity finishes with RESULT_OK.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        register.btnRegister.performClick();
        TestServer.await(() -> startedName(register) != null);
        // A completed registration restarts at the splash. By then the new username and parent id
        // 102 are stored, and the address has reached the server's parents data.
        assertEquals(SplashActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("karim@e4e.example", AppUtils.getAppPreferences(register).getString("username", null));
        assertEquals(102, AppUtils.getAppPreferences(register).getInt("parentId", 0));
        assertTrue(server.server.store().getAsJsonArray("parents").toString().contains("7 Garden Street, Cairo"));
        StartApp.launch(MainActivity.class);
        // Running the chain for the new account selects the student with id 14.
        assertEquals(Integer.valueOf(14), AppConstants.selectedStudent.getId());
    }

    @Test
    public void aSessionOlderThanSixDaysGoesBackToTheSplash() throws IOException {
        StartApp.storeSession("omar@e4e.example", "omar1234");
        MainActivity main = StartApp.launch(MainActivity.class);
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product a
        // long.
        long day = 24 * 3600 * 1000L;
        AppUtils.getAppPreferences(main).edit().putLong("OAUTHStartDate", System.currentTimeMillis() - 5 * day).commit();
        // With a five-day-old start date MainActivity starts nothing. With a six-day-old one it
        // starts the splash and finishes itself, so the cutoff lies between the two.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(startedName(fresh));
        AppUtils.getAppPreferences(main).edit().putLong("OAUTHStartDate", System.currentTimeMillis() - 6 * day).commit();
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), startedName(old));
        assertTrue(old.isFinishing());
    }

    @Test
    public void theStudentsFeatureIdsDecideTheDrawerEntries() throws IOException {
        StartApp.storeSession("mona@e4e.example", "mona1234");
        MainActivity main = StartApp.launch(MainActivity.class);
        // Omar's class has every feature: 1, 20+24, 21, 22, 19, 13, 35, 47, 32 (reports), 58.
        List<Long> ids = drawerIds(main);
        // Each id is asserted on its own, so a failure message names the one that is missing.
        for (long id : Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 8L, 9L, 10L, 1110L, 20L, 21L, 23L, 24L, 25L))
            assertTrue("drawer id " + id, ids.contains(id));
        // Building the drawer from a class that has every feature also switches these three flags
        // on.
        assertTrue(AppConstants.isRequestCheckupActivated && AppConstants.isRideChangesActivated && AppConstants.isDailyReportCommentsActivated);

        // Swaps in a student whose class lists only features 1, 20 and 22, then rebuilds the
        // drawer through its private method.
        AppConstants.selectedStudent = new Gson().fromJson("{id:11,name:'Omar',branchId:1,classes:{featuresList:[{id:1},{id:20},{id:22}]}}", StudentsList.class);
        ReflectionHelpers.callInstanceMethod(main, "updateNavigationDrawer");
        List<Long> entries = drawerIds(main);
        // Negative identifiers are dropped, so only the entry ids are left to compare.
        entries.removeIf(id -> id < 0);
        // assertEquals on the list checks both which entries remain and the order they appear in.
        assertEquals(Arrays.asList(1L, 6L, 2L, 20L, 21L, 23L, 24L, 25L), entries);
        // The rebuild also clears this flag when the feature list no longer enables it.
        assertFalse(AppConstants.isDailyReportCommentsActivated);

        // No features on the class: the account's features decide, with the newsletter entry.
        AppConstants.selectedStudent = new Gson().fromJson("{id:11,name:'Omar',branchId:1,classes:{featuresList:[]}}", StudentsList.class);
        ReflectionHelpers.callInstanceMethod(main, "updateNavigationDrawer");
        assertTrue(drawerIds(main).containsAll(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 1110L)));
        Drawer drawer = ReflectionHelpers.getField(main, "drawer");
        // The drawer's click listener is called directly with entry 7, as a tap on that row would
        // call it.
        drawer.getOnDrawerItemClickListener().onItemClick(null, 0, drawer.getDrawerItem(7L));
        assertEquals(NewsletterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLoginTheServerRefusesShowsItsErrorCode() throws IOException {
        StartApp.storeSession("mona@e4e.example", "mona1234");
        // Only the stored password is changed, so the splash's login attempt fails at the server
        // while the other session keys stay in place.
        AppUtils.getAppPreferences(App.getAppContext()).edit().putString("password", "changed-elsewhere").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The texts are joined with toString, so the error code is found even when it sits inside
        // a longer line.
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("1002"));
        assertNull(startedName(splash));
    }

    @Test
    public void aNewerVersionInTheStoreIsOffered() throws IOException {
        // setStoreUpdate is a static switch, so the finally block turns it off again; if it stayed
        // on, later tests would run with it set.
        AppUpdater.setStoreUpdate(true);
        try {
            StartApp.storeSession("omar@e4e.example", "omar1234");
            MainActivity main = StartApp.launch(MainActivity.class);
            androidx.appcompat.app.AlertDialog dialog = null;
            // The update dialog is picked from all shown dialogs by its update_available text; if
            // several match, the last one wins.
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
                if (StartApp.texts(shown.getWindow().getDecorView()).contains(main.getString(R.string.update_available))) dialog = (androidx.appcompat.app.AlertDialog) shown;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted before the started Intent is
            // read.
            shadowOf(main.getMainLooper()).idle();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link must end with id= followed by the app's own package name.
            assertTrue(store.getDataString().endsWith("id=" + main.getPackageName()));
        } finally {
            AppUpdater.setStoreUpdate(false);
        }
    }

    @Test
    public void anInactiveAccountIsStoppedAtTheSplash() throws IOException {
        // This account is stopped at the splash: a dialog shows the inactive or deleted account
        // message, and no next activity is started.
        StartApp.storeSession("ali@e4e.example", "ali1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(splash.getString(R.string.inactive_deleted_account_error_mssg)));
        assertNull(startedName(splash));
    }

    @Test
    public void aLoginLeftWhileItRunsEndsQuietly() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.etUsername.setText("mona");
        login.etPassword.setText("wrong");
        login.btnLogin.performClick();
        // The activity goes through pause, stop and destroy while its refused login request is
        // still in flight.
        controller.pause().stop().destroy();
        // The refused login's answer reaches the left screen.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.<retrofit2.Retrofit>getStaticField(App.class, "retrofit").callFactory()).dispatcher();
        // Waiting until the shared OkHttp dispatcher of App's Retrofit has no running calls
        // ensures the answer has arrived before the destroyed state is checked.
        TestServer.await(() -> calls.runningCallsCount() == 0);
        assertTrue(login.isDestroyed());
    }

    @Test
    public void aFailedReportsRequestOffersRetry() throws Exception {
        StartApp.storeSession("mona@e4e.example", "mona1234");
        String serverUrl = AppConstants.serverUrl;
        // No server answers at localhost port 1, so every request fails. resetServices rebuilds
        // App's services on the new URL.
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Back for the retry, the server goes out of reach again as the account's validity is asked.
        AppConstants.setServerUrl(serverUrl);
        // Restoring the real URL before the retry lets the first requests of the retried chain
        // succeed.
        App.resetServices();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper runs one task at a time, sleeping briefly when idle, until the splash
        // has created validityCall. The URL switch below therefore happens at exactly that step of
        // the chain.
        while (ReflectionHelpers.getField(splash, "validityCall") == null)
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); else shadowOf(Looper.getMainLooper()).runOneTask();
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        TestServer.await(() -> StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(splash.getString(R.string.no_internet)));
        // After the failure the progress dialog must be closed as well as the no_internet text
        // being shown.
        assertFalse(ReflectionHelpers.<android.app.Dialog>getField(splash, "progressDialog").isShowing());
    }
}
