/*
 * Robolectric tests of PermissionNoteFragment for one student. Setup signs in, sets
 * AppConstants.accessToken and selectedStudent, attaches the fragment and waits for its two notes.
 * Tests answer notes through confirm dialogs and read the result from the TestServer store with
 * status. Others edit the store and send the "com.bridarix.app.PERMISSION_NOTE" local broadcast so
 * the fragment reloads. Rows are reached through button, which scrolls and idles the main looper
 * so the holder exists.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The permission-notes screen of student Omar (id 11) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PermissionNoteFragmentTest {
    private TestServer server;
    private AppCompatActivity activity;
    /**
     * The fragment's RecyclerView, looked up once in open and valid for the whole test because no
     * test replaces the fragment.
     */
    private RecyclerView list;

    @Before
    public void open() throws IOException {
        server = new TestServer();
        // Robolectric starts no content providers: Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Token refresh = App.getAuthService().getRefreshToken("omar@e4e.example", "omar1234").execute().body();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        AppConstants.selectedStudent = new Gson().fromJson("{\"id\":11,\"name\":\"Omar Adel\",\"username\":\"omar@e4e.example\"}", StudentsList.class);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PermissionNoteFragment()).commitNow();
        list = activity.findViewById(R.id.my_recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /**
     * Reads statusByStudent of receiver 11 for the note with this id and returns "0" when no
     * matching note has receivers. The tests expect "1" once a note is read, "2" when accepted and
     * "3" when declined.
     */
    private String status(int id) {
        for (JsonElement e : server.server.store().getAsJsonArray("permissionNotes")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsInt() == id && n.has("receivers")) return n.getAsJsonObject("receivers").getAsJsonObject("11").get("statusByStudent").getAsString();
        }
        return "0";
    }

    /**
     * Idling the main looper after the scroll gets the holder bound;
     * findViewHolderForAdapterPosition would give null for a position that is not laid out.
     */
    private View button(int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theNotesAreListedAndTheTopOneIsMarkedRead() {
        assertEquals("Zoo trip", ((TextView) button(0, R.id.title)).getText().toString());
        assertEquals("Museum visit", ((TextView) button(1, R.id.title)).getText().toString());
        TestServer.await(() -> "1".equals(status(51)));
    }

    @Test
    public void aNoteIsAcceptedThenDeclinedButNotAfterItStarted() {
        button(0, R.id.accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(() -> "2".equals(status(51)) && !button(0, R.id.accept).isEnabled());

        button(0, R.id.reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(() -> "3".equals(status(51)) && !button(0, R.id.reject).isEnabled());

        button(1, R.id.reject).performClick();
        assertEquals(activity.getString(R.string.permission_note_startdate_reached_body),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse("3".equals(status(52)));
    }

    @Test
    public void tryAgainReloadsAfterAFailedLoad() {
        String token = AppConstants.accessToken;
        AppConstants.accessToken = "bearer expired";
        ((PermissionNoteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).loadPermissionNotes(11, false, false);
        TestServer.await(() -> activity.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);
        AppConstants.accessToken = token;
        activity.findViewById(R.id.tryAgain).performClick();
        TestServer.await(() -> activity.findViewById(R.id.tryAgain).getVisibility() == View.GONE && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPushedNoteReloadsTheList() {
        JsonArray notes = server.server.store().getAsJsonArray("permissionNotes");
        JsonObject note = notes.get(0).getAsJsonObject().deepCopy();
        note.addProperty("id", 53);
        note.addProperty("title", "Book fair");
        note.addProperty("time", 1715999999000L);
        notes.add(note);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.bridarix.app.PERMISSION_NOTE"));
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Book fair", ((TextView) button(0, R.id.title)).getText().toString());
    }

    @Test
    public void afterAPauseAPushStillReloadsAndAnEmptyListClearsTheRows() {
        PermissionNoteFragment f = (PermissionNoteFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(f, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(f, Lifecycle.State.RESUMED).commitNow();
        JsonArray notes = server.server.store().getAsJsonArray("permissionNotes");
        while (notes.size() > 0) notes.remove(0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.bridarix.app.PERMISSION_NOTE"));
        TestServer.await(() -> activity.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aRecycledRowShowsEachNotesOwnPrice() {
        JsonArray notes = server.server.store().getAsJsonArray("permissionNotes");
        JsonObject note = notes.get(0).getAsJsonObject().deepCopy();
        note.addProperty("id", 53);
        note.addProperty("time", 1715999999000L);
        note.remove("price");
        notes.add(note);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.bridarix.app.PERMISSION_NOTE"));
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        TextView price = holder.itemView.findViewById(R.id.price);
        list.getAdapter().bindViewHolder(holder, 2);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertFalse(price.getLayoutParams().width == 0);
        assertEquals("150 EGP", price.getText().toString());
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("", price.getText().toString());
    }
}
