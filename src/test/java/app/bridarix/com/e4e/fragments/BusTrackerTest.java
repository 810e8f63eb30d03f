package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.BusTrackerActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The bus tracker and ride change screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BusTrackerTest {
    private TestServer server;
    private JsonObject store;
    private AppCompatActivity host;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        store = server.server.store();
        String refresh = App.getAuthService().getRefreshToken("mona@e4e.example", "mona1234").execute().body().getRefreshToken().getValue();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh).execute().body().getValue();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    private JsonObject find(String array, String key, int id) {
        for (JsonElement e : store.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError(array + " " + id);
    }

    /** Sets the bus windows ("H:mm") the next bus-information answer carries. */
    private void windows(String pickupStart, String pickupEnd, String dropoffStart, String dropoffEnd) {
        JsonObject c = store.getAsJsonObject("accountBusConfiguration");
        c.addProperty("startPickupTime", pickupStart);
        c.addProperty("endPickupTime", pickupEnd);
        c.addProperty("startDropoffTime", dropoffStart);
        c.addProperty("endDropoffTime", dropoffEnd);
    }

    private void pickupNow() {
        windows("0:00", "23:59", "23:59", "23:59");
    }

    private void busState(int systemId, String state) {
        JsonObject bus = find("buses", "systemId", systemId);
        bus.addProperty("state", state);
        bus.add("route", find("buses", "systemId", 501).get("route"));
    }

    private static boolean weekend() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.FRIDAY || day == Calendar.SATURDAY;
    }

    /** Opens the bus tracker for a student, as drawer item 9 does, and waits for the bus information. */
    private BusTrackerFragment open(int studentId) {
        AppConstants.selectedStudent = new Gson().fromJson(find("students", "id", studentId), StudentsList.class);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BusTrackerFragment f = new BusTrackerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TestServer.await(() -> f.googleMap != null && f.btn_show_bus.getVisibility() == View.VISIBLE);
        return f;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The newest snackbar shown in the activity, or null. */
    private static Snackbar.SnackbarLayout snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) return (Snackbar.SnackbarLayout) content.getChildAt(i);
        }
        return null;
    }

    private static String snackbarText(Activity activity) {
        Snackbar.SnackbarLayout s = snackbar(activity);
        return s == null ? null : ((TextView) s.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static LatLng point(JsonArray route, int i) {
        JsonArray p = route.get(i).getAsJsonArray();
        return new LatLng(p.get(0).getAsDouble(), p.get(1).getAsDouble());
    }

    private static CameraPosition lastCamera(BusTrackerFragment f) {
        return f.googleMap.cameraMoves.get(f.googleMap.cameraMoves.size() - 1);
    }

    @Test
    public void busPositionIsPolledAndMovesOnTheMap() {
        pickupNow();
        BusTrackerFragment f = open(11);
        if (weekend()) {
            assertEquals(host.getString(R.string.empty_state_bus_weekend), f.otherTextView.getText().toString());
            return;
        }
        JsonArray route = find("buses", "systemId", 501).getAsJsonArray("route");
        TestServer.await(() -> f.busMarker != null);
        assertEquals(point(route, 0).latitude, f.busMarker.getPosition().latitude, 1e-6);
        assertEquals(2, f.googleMap.markers.size());
        assertEquals(point(route, 0).longitude, lastCamera(f).target.longitude, 1e-6);
        idle(30000);
        TestServer.await(() -> f.busLatitude == point(route, 1).latitude);
        idle(1000);
        assertEquals(point(route, 1).latitude, f.busMarker.getPosition().latitude, 1e-6);
        assertEquals(point(route, 1).longitude, f.busMarker.getPosition().longitude, 1e-6);
        assertEquals(point(route, 1).latitude, lastCamera(f).target.latitude, 1e-6);
    }

    @Test
    public void silentBusShowsNotTransmittingAndRetryFetchesAgain() {
        pickupNow();
        BusTrackerFragment f = open(12);
        if (weekend()) return;
        TestServer.await(() -> host.getString(R.string.bus_not_transmitting).equals(snackbarText(host)));
        assertNull(f.busMarker);
        busState(502, "moving");
        snackbar(host).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestServer.await(() -> f.busMarker != null);
    }

    @Test
    public void unknownBusAndServerErrorStopPollingUntilRetry() {
        windows("0:00", "0:00", "0:00", "23:59");
        BusTrackerFragment f = open(12);
        if (weekend()) return;
        TestServer.await(() -> host.getString(R.string.bus_not_found).equals(snackbarText(host)));
        busState(503, "down");
        snackbar(host).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(1000);
        TestServer.await(() -> host.getString(R.string.error, "").equals(snackbarText(host)));
        assertNull(f.busMarker);
        busState(503, "moving");
        snackbar(host).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestServer.await(() -> f.busMarker != null);
    }

    @Test
    public void homeLocationIsPickedAndSaved() {
        BusTrackerFragment f = open(12);
        f.btn_show_home.performClick();
        assertEquals(host.getString(R.string.dialog_home_address_not_set), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        AutocompleteActivity place = Robolectric.buildActivity(AutocompleteActivity.class, picker.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) place.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("5 Nile Street, Giza");
        ((EditText) form.getChildAt(1)).setText("30.0131");
        ((EditText) form.getChildAt(2)).setText("31.2089");
        form.getChildAt(3).performClick();
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        JsonObject lina = find("students", "id", 12);
        TestServer.await(() -> lina.has("home_latitude") && f.googleMap.cameraMoves.size() > 0);
        assertEquals(30.0131, lina.get("home_latitude").getAsDouble(), 1e-9);
        assertEquals(31.2089, lina.get("home_longitude").getAsDouble(), 1e-9);
        assertEquals("5 Nile Street, Giza", lina.get("address").getAsString());
        Marker home = f.googleMap.markers.get(f.googleMap.markers.size() - 1);
        assertEquals(host.getString(R.string.home), home.getTitle());
        assertEquals(30.0131, lastCamera(f).target.latitude, 1e-9);
    }

    private BusTrackerListFragment page(RideChangesFragment rc, boolean current) {
        for (androidx.fragment.app.Fragment p : rc.getChildFragmentManager().getFragments()) {
            if (p.getArguments().getBoolean("goingToSchool") == current) return (BusTrackerListFragment) p;
        }
        throw new AssertionError("no page");
    }

    private static RecyclerView.ViewHolder row(BusTrackerListFragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.rideChangesList);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Opens the ride changes list from the bus tracker menu. */
    private RideChangesFragment openRideChanges() {
        open(11).onOptionsItemSelected(new RoboMenuItem(R.id.ride_changes));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(20, intent.getIntExtra("view_id", 0));
        BusTrackerActivity activity = Robolectric.buildActivity(BusTrackerActivity.class, intent).setup().get();
        RideChangesFragment rc = (RideChangesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        TestServer.await(() -> rc.viewPager.getAdapter() != null && rc.getChildFragmentManager().getFragments().size() == 2);
        return rc;
    }

    @Test
    public void rideChangesAreListedCurrentAndHistoryAndOneIsCancelled() {
        RideChangesFragment rc = openRideChanges();
        BusTrackerListFragment current = page(rc, true), history = page(rc, false);
        assertEquals(1, ((RecyclerView) current.getView().findViewById(R.id.rideChangesList)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) history.getView().findViewById(R.id.rideChangesList)).getAdapter().getItemCount());
        RecyclerView.ViewHolder active = row(current, 0);
        assertEquals("Omar Adel will not take the bus to school for the rest of the week.",
                ((TextView) active.itemView.findViewById(R.id.detail)).getText().toString());
        assertEquals("2024-05-01 17:30:00", ((TextView) row(history, 0).itemView.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, row(history, 0).itemView.findViewById(R.id.cancel).getVisibility());

        active.itemView.findViewById(R.id.cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        JsonObject request = find("rideChangeRequests", "id", 1);
        TestServer.await(() -> !request.get("active").getAsBoolean() && current.getView().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue(request.get("cancelledOn").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void changesAreRefusedOutsideTheirWindows() {
        JsonObject c = store.getAsJsonObject("accountBusConfiguration");
        c.addProperty("pickupBusChangeStartTime", "7:00");
        c.addProperty("pickupBusChangeEndTime", "7:00");
        c.addProperty("dropoffBusChangeStartTime", "13:00");
        c.addProperty("dropoffBusChangeEndTime", "13:00");
        RideChangesFragment rc = openRideChanges();
        row(page(rc, true), 0).itemView.findViewById(R.id.cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pickup can be changed only between 07:00 and 07:00.", dialogMessage());
        idle(1000);
        assertTrue(find("rideChangeRequests", "id", 1).get("active").getAsBoolean());

        BusTrackerFragment f = open(11);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.req_ride_change));
        assertEquals("Pickup can be changed only between 07:00 and 07:00, and drop-off only between 13:00 and 13:00.", dialogMessage());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aFailedRideChangeKeepsTheClosedRideClosed() {
        store.getAsJsonObject("accountBusConfiguration").addProperty("changePickupTimes", false);
        open(11).onOptionsItemSelected(new RoboMenuItem(R.id.req_ride_change));
        BusTrackerActivity activity = Robolectric.buildActivity(BusTrackerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertFalse(activity.findViewById(R.id.cbPickup).isEnabled());
        activity.findViewById(R.id.cbDropoff).performClick();
        activity.findViewById(R.id.rbWeek).performClick();
        AppConstants.accessToken = "bearer expired";
        activity.findViewById(R.id.btnSend).performClick();
        TestServer.await(() -> activity.getString(R.string.error, "").equals(snackbarText(activity)));
        assertFalse(activity.findViewById(R.id.cbPickup).isEnabled());
        assertTrue(activity.findViewById(R.id.cbDropoff).isEnabled());
    }

    @Test
    public void rideChangeIsRequested() {
        open(11).onOptionsItemSelected(new RoboMenuItem(R.id.req_ride_change));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(23, intent.getIntExtra("view_id", 0));
        BusTrackerActivity activity = Robolectric.buildActivity(BusTrackerActivity.class, intent).setup().get();
        int before = store.getAsJsonArray("rideChangeRequests").size();
        activity.findViewById(R.id.btnSend).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.ride_change_choose), snackbarText(activity));
        assertEquals(before, store.getAsJsonArray("rideChangeRequests").size());

        activity.findViewById(R.id.cbDropoff).performClick();
        activity.findViewById(R.id.rbWeek).performClick();
        activity.findViewById(R.id.btnSend).performClick();
        TestServer.await(activity::isFinishing);
        JsonArray all = store.getAsJsonArray("rideChangeRequests");
        JsonObject created = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(before + 1, all.size());
        assertEquals("week", created.get("period").getAsString());
        JsonObject commute = created.getAsJsonArray("studentCommuteHistoryList").get(0).getAsJsonObject();
        assertFalse(commute.get("changedPickup").getAsBoolean());
        assertTrue(commute.get("changedDropoff").getAsBoolean());
        assertEquals(activity.getString(R.string.ride_change_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBusWithNoFixShowsTheErrorAndStopsPolling() {
        pickupNow();
        find("buses", "systemId", 501).add("route", JsonParser.parseString("[[null, null]]"));
        BusTrackerFragment f = open(11);
        if (weekend()) return;
        TestServer.await(() -> host.getString(R.string.error, "").equals(snackbarText(host)));
        assertNull(f.busMarker);
        assertEquals(View.GONE, f.loadingLayout.getVisibility());
    }

    @Test
    public void answersAfterTheScreensAreLeftAreDropped() {
        pickupNow();
        BusTrackerFragment f = open(11);
        if (weekend()) return;
        TestServer.await(() -> f.busMarker != null);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.ride_changes));
        // The server answers the ride changes only once their screen is gone.
        synchronized ((Object) ReflectionHelpers.getField(server.server, "api")) {
            Robolectric.buildActivity(BusTrackerActivity.class, shadowOf(host).getNextStartedActivity()).create().start().stop().destroy();
        }
        host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        busState(501, "silent");
        idle(30000);
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aRequestWithoutHistoryIsCancelledAndAFailedCancelHidesTheLoading() {
        find("rideChangeRequests", "id", 1).add("studentCommuteHistoryList", new JsonArray());
        BusTrackerListFragment current = page(openRideChanges(), true);
        AppConstants.setServerUrl("http://localhost:1/");
        App.resetServices();
        row(current, 0).itemView.findViewById(R.id.cancel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> current.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertTrue(find("rideChangeRequests", "id", 1).get("active").getAsBoolean());
    }
}
