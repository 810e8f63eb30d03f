/*
 * Runs the medical-care screens in Robolectric against a TestServer that is started before each
 * test and stopped after it. signIn fills the static AppConstants token and selected student,
 * which every screen reads, and waits until AccountFeatures has reported once. The helpers host
 * MedicalCareMainFragment in a bare activity, read RecyclerView rows as "title | subtitle" strings
 * and take the intents the app starts from the host's shadow. Each test therefore drives the
 * screens by taps and checks the text a user would see. Expected rows depend on the weekday,
 * because today's medications card lists entries only on school days.
 */
package app.bridarix.com.e4e.medicalcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.MedicalCareMainFragment;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The medical-care screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MedicalCareTest {
    /**
     * A new server for every test; stop() shuts it down through its server field.
     */
    private TestServer server;
    private AppCompatActivity host;

    @Before
    public void signIn() throws IOException {
        server = new TestServer();
        // Robolectric starts no content providers: Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Sign-in runs in three synchronous steps: refresh token, then access token, then user
        // data. If the server refuses a step, body() is null and the test fails here with a
        // NullPointerException.
        Token refresh = App.getAuthService().getRefreshToken("mona@e4e.example", "mona1234").execute().body();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        JsonObject user = App.getAuthService().getUserData("101", "mona@e4e.example", "mona1234", AppConstants.accessToken).execute().body();
        for (JsonElement s : user.getAsJsonArray("studentsList")) {
            // Only the student with id 11 is selected; if none matches, selectedStudent keeps
            // whatever value it already had.
            if (s.getAsJsonObject().get("id").getAsInt() == 11) AppConstants.selectedStudent = new Gson().fromJson(s, StudentsList.class);
        }
        // Null means no report yet, so the wait below ends on the first report, whether true or
        // false.
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        AccountFeatures.registerListener(loaded::set);
        TestServer.await(() -> loaded.get() != null);
    }

    @After
    public void stop() {
        server.server.stop();
    }

    // ---- helpers: the screens as a user sees them ----

    private MedicalCareMainFragment openOverview() {
        // The host is replaced on every call, so started() and more() only see activities started
        // from the latest overview.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MedicalCareMainFragment f = new MedicalCareMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // An enabled swipe-refresh layout is taken as the sign that the first load has ended and
        // the cards are filled.
        TestServer.await(() -> f.getView().findViewById(R.id.swipe_refresh_layout).isEnabled());
        return f;
    }

    /**
     * Creates and binds a fresh holder for row i, so rows can be read without the list having laid
     * out children. The holder is never attached, so a click on it reaches only the listeners set
     * while binding.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    private static String text(View row) {
        // For example, "Ibuprofen | 10:00  1 Tablet"; an empty subtitle gives "text | ".
        return ((TextView) row.findViewById(R.id.item_title)).getText() + " | " + ((TextView) row.findViewById(R.id.item_subtitle)).getText();
    }

    private static ArrayList<String> rows(RecyclerView list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(text(row(list, i).itemView));
        return rows;
    }

    private static RecyclerView card(MedicalCareMainFragment f, int card) {
        // Each card id points at an included card that holds its own recyclerView.
        return f.getView().findViewById(card).findViewById(R.id.recyclerView);
    }

    /** The next screen started by the app, of this class (ones started earlier are passed over). */
    private Intent started(Class<?> screen) {
        // Drops earlier intents for other screens until one for this class is at the head of the
        // queue, then takes it out.
        TestServer.await(() -> {
            Intent next;
            while ((next = shadowOf(host).peekNextStartedActivity()) != null && !next.getComponent().getClassName().equals(screen.getName())) {
                shadowOf(host).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(host).getNextStartedActivity();
    }

    /** Taps a card's "more" button; null when it has nothing more to show. */
    private Intent more(MedicalCareMainFragment f, int card) {
        while (shadowOf(host).getNextStartedActivity() != null) ;
        // The queue is emptied first, so the intent returned is the one this click started, or
        // null if the click started nothing.
        f.getView().findViewById(card).findViewById(R.id.btn_more).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static boolean schoolDay() {
        // Uses the default time zone and today's date, so results vary with the day the tests run;
        // only Friday and Saturday count as days off.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day != Calendar.FRIDAY && day != Calendar.SATURDAY;
    }

    /** Today's medications card and the medication history, as one text. */
    private String medications(MedicalCareMainFragment f) {
        // Appends " name: dosage type" for each Medication in the history extra, giving for
        // example "[...] Paracetamol: 2 Spoon".
        StringBuilder shown = new StringBuilder(rows(card(f, R.id.needed_medications_view)).toString());
        Intent more = more(f, R.id.needed_medications_view);
        if (more != null) {
            for (Parcelable p : more.<Parcelable>getParcelableArrayListExtra("medication_more")) {
                Medication m = (Medication) p;
                shown.append(' ').append(m.getMedicine().getName()).append(": ").append(m.getDosageNumber()).append(' ').append(m.getDosageType().getType());
            }
        }
        return shown.toString();
    }

    /** Opens the medication's details: from today's card, or on a day off from its history. */
    private MedicalCareDetailsActivity openMedication(MedicalCareMainFragment f, String name) {
        RecyclerView list = card(f, R.id.needed_medications_view);
        MedicalCareDetailsActivity details;
        // On a school day the row is clicked on the overview card and the details screen comes
        // from the started intent. On a day off the history screen is built first and its row
        // clicked in place, so details is already set and started() is skipped.
        if (schoolDay()) {
            details = null;
        } else {
            details = Robolectric.buildActivity(MedicalCareDetailsActivity.class, more(f, R.id.needed_medications_view)).setup().get();
            list = details.findViewById(R.id.recyclerView);
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i).itemView;
            // Only the first row whose text starts with the name is clicked. With no match nothing
            // is clicked, and the test then hangs in started() or fails the title check.
            if (text(row).startsWith(name)) {
                row.performClick();
                break;
            }
        }
        if (details == null) details = Robolectric.buildActivity(MedicalCareDetailsActivity.class, started(MedicalCareDetailsActivity.class)).setup().get();
        // Runs the work the click posted to the main looper before the title is read.
        shadowOf(details.getMainLooper()).idle();
        assertEquals(name, ((TextView) details.findViewById(R.id.title)).getText().toString());
        return details;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        // Depth-first search, in child order, for a TextView whose text equals the given text
        // exactly; returns null when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private MedicalCareEditActivity openCheckupForm() {
        MedicalCareMainFragment f = openOverview();
        View button = f.getView().findViewById(R.id.btn_request_checkup);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent form = started(MedicalCareEditActivity.class);
        // The default of 0 makes a missing extra fail this check.
        assertEquals(6, form.getIntExtra("view_id", 0));
        return Robolectric.buildActivity(MedicalCareEditActivity.class, form).setup().get();
    }

    // ---- jobs ----

    @Test
    public void todaysMedicationsAreShown() {
        MedicalCareMainFragment f = openOverview();
        String nothing = host.getString(R.string.empty_state_nothing_here) + " | ";
        // On a school day one Ibuprofen row is expected; otherwise a single placeholder row with
        // an empty subtitle.
        assertEquals(schoolDay() ? "[Ibuprofen | 10:00  1 Tablet]" : "[" + nothing + "]", rows(card(f, R.id.needed_medications_view)).toString());
        assertEquals("[" + nothing + "]", rows(card(f, R.id.current_incidents_view)).toString());
    }

    @Test
    public void medicationIsAddedEditedAndDeleted() {
        MedicalCareMainFragment f = openOverview();
        f.getView().findViewById(R.id.btn_add_medication).performClick();
        Intent form = started(MedicalCareEditActivity.class);
        // The add form's intent must carry view_id 4.
        assertEquals(4, form.getIntExtra("view_id", 0));
        MedicalCareEditActivity add = Robolectric.buildActivity(MedicalCareEditActivity.class, form).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        type(add, R.id.form_medicine, "Paracetamol");
        type(add, R.id.form_dosage_number, "2");
        type(add, R.id.form_dosage_type, "Spoon");
        // A start date of tomorrow keeps the new medication from having started;
        // startedMedicationCannotBeDeleted shows that a started one is refused deletion.
        type(add, R.id.form_start_date, new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()));
        // Sunday to Thursday, the days schoolDay counts as school days.
        for (int id : new int[]{R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu}) ((CheckBox) add.findViewById(id)).setChecked(true);
        type(add, R.id.form_times, "08:00, 20:00");
        // The trailing ", " is expected to be dropped: the details screen later shows "After
        // meal".
        type(add, R.id.form_instructions, "After meal, ");
        add.findViewById(R.id.btn_save).performClick();
        TestServer.await(add::isFinishing);
        // The two forms differ because on a day off the new medication appears only in the
        // history, which medications() formats as "name: dosage type".
        assertTrue(medications(openOverview()).contains(schoolDay() ? "Paracetamol | 08:00  2 Spoon" : "Paracetamol: 2 Spoon"));

        MedicalCareDetailsActivity details = openMedication(openOverview(), "Paracetamol");
        assertEquals("After meal", shown(details, R.id.details_instructions));
        while (shadowOf(details).getNextStartedActivityForResult() != null) ;
        shadowOf(details).clickMenuItem(R.id.action_edit);
        // The edit form starts only after a wait, so the test polls for it instead of reading the
        // queue at once.
        TestServer.await(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        MedicalCareEditActivity edit = Robolectric.buildActivity(MedicalCareEditActivity.class, request.intent).setup().get();
        assertEquals("08:00, 20:00", shown(edit, R.id.form_times));
        type(edit, R.id.form_dosage_number, "3");
        edit.findViewById(R.id.btn_save).performClick();
        TestServer.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit's result is handed to the details screen by hand, because these activities are
        // built separately and the result would otherwise not reach it.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("3 Spoon", shown(details, R.id.details_dosage));
        String listed = medications(openOverview());
        assertTrue(listed.contains("3 Spoon"));
        // The old dosage must be gone, so an edit changes the entry in place rather than adding a
        // second one.
        assertFalse(listed.contains("2 Spoon"));

        MedicalCareDetailsActivity again = openMedication(openOverview(), "Paracetamol");
        shadowOf(again).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete counts as done only once the details screen finishes after the confirmation.
        TestServer.await(again::isFinishing);
        assertFalse(medications(openOverview()).contains("Paracetamol"));
    }

    @Test
    public void checkupIsRequested() {
        MedicalCareEditActivity form = openCheckupForm();
        type(form, R.id.checkup_description, "Coughing since Monday");
        form.findViewById(R.id.btn_save).performClick();
        TestServer.await(form::isFinishing);
        // The new request is expected as the first row of the checkups card.
        assertTrue(rows(card(openOverview(), R.id.doctor_checkups_view)).get(0).endsWith("| Coughing since Monday"));
    }

    @Test
    public void historyOpensOneRecord() {
        Intent history = more(openOverview(), R.id.current_incidents_view);
        // The history intent for incidents carries view_id 2.
        assertEquals(2, history.getIntExtra("view_id", 0));
        MedicalCareDetailsActivity details = Robolectric.buildActivity(MedicalCareDetailsActivity.class, history).setup().get();
        RecyclerView list = details.findViewById(R.id.recyclerView);
        assertEquals("[12-05-2024 11:20 | Scraped knee in the playground]", rows(list).toString());
        row(list, 0).itemView.performClick();
        // The click shows the record's details on the same screen once posted work has run.
        shadowOf(details.getMainLooper()).idle();
        assertEquals("Scraped knee in the playground", shown(details, R.id.description));
    }

    @Test
    public void healthPolicyIsDownloaded() throws IOException {
        String url = App.getService().getAccountHealthPolicy("1", AppConstants.accessToken).execute().body().getHealthPolicyURL();
        byte[] file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The expected file is read by a path relative to the working directory, so the test needs
        // to run from the folder that holds stubs.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/files/policies/health_policy.txt"))), new String(file));
    }

    // ---- rules ----

    @Test
    public void emptyAndInvalidFormsAreRefused() {
        MedicalCareEditActivity checkup = openCheckupForm();
        checkup.findViewById(R.id.btn_save).performClick();
        // A checkup with no description must stay open and mark the field.
        assertFalse(checkup.isFinishing());
        assertNotNull(((TextView) checkup.findViewById(R.id.checkup_description)).getError());
        checkup.onBackPressed();
        assertTrue(checkup.isFinishing());

        MedicalCareMainFragment f = openOverview();
        f.getView().findViewById(R.id.btn_add_medication).performClick();
        MedicalCareEditActivity add = Robolectric.buildActivity(MedicalCareEditActivity.class, started(MedicalCareEditActivity.class)).setup().get();
        type(add, R.id.form_medicine, "Aspirin");
        // The hour 25 is out of range, and both fields must be flagged at once.
        type(add, R.id.form_times, "25:00");
        add.findViewById(R.id.btn_save).performClick();
        assertFalse(add.isFinishing());
        assertNotNull(((TextView) add.findViewById(R.id.form_medicine)).getError());
        assertNotNull(((TextView) add.findViewById(R.id.form_times)).getError());
        add.onBackPressed();
        // With unsaved input, back keeps the form open and shows a dialog instead.
        assertFalse(add.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startedMedicationCannotBeDeleted() {
        MedicalCareDetailsActivity details = openMedication(openOverview(), "Ibuprofen");
        shadowOf(details).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ibuprofen has already started, so delete must show the can't-delete message in the
        // dialog.
        assertNotNull(find(dialog.getWindow().getDecorView(), host.getString(R.string.error_cant_delete_medication)));
    }

    @Test
    public void failedRequestOffersRetry() {
        MedicalCareEditActivity form = openCheckupForm();
        type(form, R.id.checkup_description, "Fever");
        String serverUrl = AppConstants.serverUrl;
        // Port 1 on localhost takes no connections, so the save fails; App.resetServices is called
        // after each address change so the services use the new address.
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        form.findViewById(R.id.btn_save).performClick();
        String retry = form.getString(R.string.retry);
        TestServer.await(() -> find(form.getWindow().getDecorView(), retry) != null);
        assertFalse(form.isFinishing());
        // The working address is restored before retry is tapped, so the resent request reaches
        // the test server and the form can finish.
        AppConstants.setServerUrl(serverUrl);
        App.resetServices();
        find(form.getWindow().getDecorView(), retry).performClick();
        TestServer.await(form::isFinishing);
    }

    /** Sets the token and the server address, refreshes the overview, taps "add medication" and waits until both end. */
    private void refreshAndAdd(MedicalCareMainFragment f, String token, String url) {
        AppConstants.accessToken = token;
        AppConstants.setServerUrl(url);
        App.resetServices();
        // This local broadcast makes the overview reload its cards.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("com.bridarix.app.MEDICAL_CARE"));
        f.getView().findViewById(R.id.btn_add_medication).performClick();
        String loading = host.getString(R.string.mc_loading);
        // Waits until the loading view is gone and the incidents card no longer shows the loading
        // text as its first row.
        TestServer.await(() -> f.getView().findViewById(R.id.loading_frame_layout).getVisibility() == View.GONE && !rows(card(f, R.id.current_incidents_view)).get(0).startsWith(loading));
    }

    @Test
    public void failedRefreshesAndFormLookupsStopLoadingAndTheFormListsEachMedicineOnce() {
        MedicalCareMainFragment f = openOverview();
        String token = AppConstants.accessToken, url = AppConstants.serverUrl;
        // First an expired token, then an unreachable server, then working settings; each failed
        // round must still end its loading.
        refreshAndAdd(f, "bearer expired", url);
        refreshAndAdd(f, token, "http://localhost:1/");
        refreshAndAdd(f, token, url);
        // Takes away the form started by the last, successful round.
        started(MedicalCareEditActivity.class);
        f.getView().findViewById(R.id.btn_add_medication).performClick();
        // The form must list three medicines, so repeated loads must not add the same medicines
        // again.
        assertEquals(3, started(MedicalCareEditActivity.class).getParcelableArrayListExtra("medicines").size());
    }

    @Test
    public void failedEditLookupsHideTheLoadingView() {
        MedicalCareDetailsActivity details = openMedication(openOverview(), "Ibuprofen");
        View loading = details.findViewById(R.id.loadingFrameLayout);
        AppConstants.accessToken = "bearer expired";
        shadowOf(details).clickMenuItem(R.id.action_edit);
        // An expired token must end the edit lookup with the loading view hidden.
        TestServer.await(() -> loading.getVisibility() == View.GONE);
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        shadowOf(details).clickMenuItem(R.id.action_edit);
        // The same must hold when the server cannot be reached.
        TestServer.await(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void historyShowsOneListAfterTheScreenIsRecreated() {
        Intent history = more(openOverview(), R.id.current_incidents_view);
        MedicalCareDetailsActivity details = Robolectric.buildActivity(MedicalCareDetailsActivity.class, history).setup().recreate().get();
        // After recreation the container must hold exactly one child, so the list is not added a
        // second time.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aRetriedEditKeepsTheRecordIdOutOfTheBody() throws IOException {
        MedicalCareDetailsActivity details = openMedication(openOverview(), "Ibuprofen");
        while (shadowOf(details).getNextStartedActivityForResult() != null) ;
        shadowOf(details).clickMenuItem(R.id.action_edit);
        TestServer.await(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        MedicalCareEditActivity edit = Robolectric.buildActivity(MedicalCareEditActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        String serverUrl = AppConstants.serverUrl;
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        // The save goes to the unreachable address and fails, which brings up the retry button.
        edit.findViewById(R.id.btn_save).performClick();
        String retry = edit.getString(R.string.retry);
        TestServer.await(() -> find(edit.getWindow().getDecorView(), retry) != null);
        AppConstants.setServerUrl(serverUrl);
        App.resetServices();
        find(edit.getWindow().getDecorView(), retry).performClick();
        okio.Buffer sent = new okio.Buffer();
        // Reads the private updateCall field after retry was tapped and writes the body of its
        // request into a buffer.
        org.robolectric.util.ReflectionHelpers.<retrofit2.Call<?>>getField(edit, "updateCall").request().body().writeTo(sent);
        assertFalse(sent.readUtf8().contains("medicalRecordId"));
        // The retried save must still reach the server and finish the screen.
        TestServer.await(edit::isFinishing);
    }
}
