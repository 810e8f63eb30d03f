/*
 * Robolectric tests of NotificationsFragment and of what its rows lead to: view holders,
 * permission-note answers, the attachment download service, share choosers, the full-screen image
 * viewer and the PDF viewer. Setup signs in and stores the bearer token under "OAUTH" in the app
 * preferences, which is the token this screen uses, as the refused-token test shows. Each test
 * opens the fragment for a tag with show, gets bound holders with row and acts on their views.
 * Results are checked in the TestServer's JSON store, in Robolectric's shadows for services,
 * activities, dialogs and notifications, or on disk in AppConstants.downloadDirectory.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.adapters.NotificationsAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.notification.NotificationsAttachmentsList;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.service.NotificationsAttachmentsDownloadService;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The notifications screen of student Omar (id 11) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Created anew for each test, so store edits do not carry over between tests.
     */
    private TestServer server;
    private AppCompatActivity activity;
    /**
     * The Robolectric application, used for preferences, granted permissions, the package manager
     * and the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws IOException {
        server = new TestServer();
        // Robolectric starts no content providers: Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Token refresh = App.getAuthService().getRefreshToken("omar@e4e.example", "omar1234").execute().body();
        String token = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        AppConstants.selectedStudent = new Gson().fromJson("{\"id\":11,\"name\":\"Omar Adel\",\"username\":\"omar@e4e.example\"}", StudentsList.class);
        AppUtils.getAppPreferences(app).edit().putString("OAUTH", token).putBoolean("UserParentType", false).commit();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /** Opens the screen for a tag and waits for its list (or its hint). */
    private RecyclerView show(int tagId) {
        // replace rather than add lets a test call show twice, with the second screen taking over.
        // The tests pass -1 for the unfiltered list and a tag id to filter it.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, NotificationsFragment.newInstance(tagId)).commitNow();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Both outcomes are awaited because an empty result shows the hint instead of rows.
        // Returning earlier would read a list that is still loading.
        TestServer.await(() -> list.getAdapter().getItemCount() > 0 || activity.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Scrolling and then idling the main looper lets the RecyclerView lay out and bind the row.
     * findViewHolderForAdapterPosition gives null for a position with no attached holder.
     */
    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Student 11's receiver record of a notification or permission note in the server's store. */
    private JsonObject receiver(String kind, int id) {
        // Returns the receivers entry keyed "11" from the first element of the named array that
        // has this id and a receivers object, or null when there is none. That entry carries
        // fields such as seenByStudent and statusByStudent.
        for (JsonElement e : server.server.store().getAsJsonArray(kind)) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsInt() == id && n.has("receivers")) return n.getAsJsonObject("receivers").getAsJsonObject("11");
        }
        return null;
    }

    /**
     * Registers an activity that handles ACTION_SEND for one MIME type, so the app's share chooser
     * has a target. The label is the package name, so a chooser item can later be matched by that
     * string.
     */
    private void sharesWith(String type, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        info.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    @Test
    public void listsNotificationsAndNotesNewestFirstAndReportsThemSeen() {
        RecyclerView list = show(-1);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Term report", ((TextView) row(list, 0).itemView.findViewById(R.id.tvCardHeader)).getText().toString());
        assertTrue(row(list, 3) instanceof NotificationsAdapter.PermissionViewHolder);
        // the list opening and the notification at the top are reported seen
        TestServer.await(() -> server.server.store().has("listOpenings") && receiver("notifications", 3) != null
                && receiver("notifications", 3).get("seenByStudent").getAsBoolean());
        // The first recorded opening must carry the student type and "list" as the place it was
        // opened from.
        JsonObject opening = server.server.store().getAsJsonArray("listOpenings").get(0).getAsJsonObject();
        assertEquals("Student", opening.get("type").getAsString());
        assertEquals("list", opening.get("openWhere").getAsString());
    }

    @Test
    public void aTagShowsOnlyItsNotificationsAndAnEmptyTagShowsTheHint() {
        RecyclerView list = show(2);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Field trip photos", ((TextView) row(list, 0).itemView.findViewById(R.id.tvCardHeader)).getText().toString());

        list = show(3);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tryAgain).getVisibility());
    }

    @Test
    public void aRefusedTokenShowsTheHint() {
        AppUtils.getAppPreferences(app).edit().putString("OAUTH", "bearer expired").commit();
        RecyclerView list = show(-1);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tryAgain).getVisibility());
    }

    /**
     * Clicks a button in the row, then presses ok on the dialog that opened; the latest dialog is
     * taken to be that confirmation.
     */
    private void answer(RecyclerView list, int position, int button) {
        row(list, position).itemView.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
    }

    @Test
    public void aPermissionNoteInTheListIsAcceptedThenDeclined() {
        RecyclerView list = show(-1);
        answer(list, 3, R.id.accept);
        TestServer.await(() -> "2".equals(receiver("permissionNotes", 51).get("statusByStudent").getAsString()));
        TestServer.await(() -> !row(list, 3).itemView.findViewById(R.id.accept).isEnabled());

        answer(list, 3, R.id.reject);
        TestServer.await(() -> "3".equals(receiver("permissionNotes", 51).get("statusByStudent").getAsString()));
        TestServer.await(() -> !row(list, 3).itemView.findViewById(R.id.reject).isEnabled());

        // the museum visit has already started: a message instead of a request
        row(list, 4).itemView.findViewById(R.id.accept).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_note_startdate_reached_body),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertTrue(row(list, 4).itemView.findViewById(R.id.accept).isEnabled());
    }

    /**
     * Finds a posted notification by its title extra through the shadow NotificationManager, or
     * returns null. The awaits poll on that null.
     */
    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        return null;
    }

    @Test
    public void theSaveButtonDownloadsTheAttachmentsOnlyWithStoragePermission() {
        RecyclerView list = show(-1);
        View save = row(list, 0).itemView.findViewById(R.id.saveImages);
        save.performClick();
        assertNull(shadowOf(activity).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        assertFalse(save.isClickable());
        // Robolectric records started services without running them, so the service is built and
        // started here with the captured intent; it must write the PDF and post the
        // finished-download notification.
        Robolectric.buildService(NotificationsAttachmentsDownloadService.class, start).create().startCommand(0, 1);
        File pdf = new File(AppConstants.downloadDirectory, "31_report.pdf");
        TestServer.await(() -> notification(activity.getString(R.string.notification_title_finished_download_files)) != null);
        assertTrue(pdf.length() > 0);
    }

    @Test
    public void aFailedDownloadEndsInTheErrorNotification() {
        NotificationsAttachmentsList missing = new NotificationsAttachmentsList();
        missing.setType("PDF");
        missing.setUrl(AppConstants.serverUrl + "files/notes%2F99*missing.pdf?alt=media");
        Intent start = NotificationsAttachmentsDownloadService.createStartIntent(app, new ArrayList<>(Collections.singletonList(missing)));
        Robolectric.buildService(NotificationsAttachmentsDownloadService.class, start).create().startCommand(0, 1);
        TestServer.await(() -> notification(app.getString(R.string.notification_title_error_download_files)) != null);
        assertNull(notification(app.getString(R.string.notification_title_finished_download_files)));
    }

    @Test
    public void aDocumentIsSharedAsTheFileBehindItsLinkAndTextAsText() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the FileProvider root (external storage) holds the download directory, as on a device
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.downloadDirectory).getParentFile().getParentFile().toPath());
        sharesWith("*/*", "com.example.files");
        sharesWith("text/plain", "com.example.mail");
        RecyclerView list = show(-1);
        row(list, 0).itemView.findViewById(R.id.buttonShare).performClick();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.files", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The term report is attached."));
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("report.pdf"));
        assertTrue(new File(AppConstants.downloadDirectory, "report.pdf").length() > 0);

        // The dialog shadow is reset so the await cannot mistake the first chooser for the new
        // one. The share click is repeated inside the await until a new chooser shows.
        ShadowAlertDialog.reset();
        TestServer.await(() -> {
            row(list, 2).itemView.findViewById(R.id.buttonShare).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Walks the chooser's items until one equals the mail package. This works because
        // sharesWith gave each target its package name as label.
        int mail = 0;
        while (!"com.example.mail".equals(chooser.getListView().getAdapter().getItem(mail))) mail++;
        shadowOf(chooser).clickOnItem(mail);
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", share.getPackage());
        assertEquals("School starts on Sunday at 8:00.\n" + AppConstants.sentByAppText, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void afterAnImageIsSharedTheOtherShareButtonsStillWork() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sharesWith("image/*", "com.example.photos");
        sharesWith("text/plain", "com.example.mail");
        RecyclerView list = show(-1);
        // row 1 shares the field trip photo, row 2 the welcome text
        for (int position : new int[]{1, 2}) {
            ShadowAlertDialog.reset();
            TestServer.await(() -> {
                row(list, position).itemView.findViewById(R.id.buttonShare).performClick();
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            });
        }
    }

    @Test
    public void withoutTheShareSettingTheShareButtonIsHidden() {
        server.server.store().getAsJsonObject("account").getAsJsonObject("settings").addProperty("CAN_SHARE", "false");
        show(-1);
        TestServer.await(() -> !AppUtils.getAppPreferences(app).getBoolean("CAN_SHARE", true));
        RecyclerView list = show(-1);
        assertEquals(View.INVISIBLE, row(list, 2).itemView.findViewById(R.id.buttonShare).getVisibility());
    }

    @Test
    public void anImageOpensFullScreen() {
        RecyclerView list = show(2);
        row(list, 0).itemView.findViewById(R.id.defaultImage).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("imageURL").endsWith("files/notes%2F21*field_trip.png?alt=media"));
        assertEquals("field_trip.png", full.getStringExtra("imageName"));
        AppCompatActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
        assertEquals(activity.getString(R.string.full_screen), viewer.getSupportActionBar().getTitle());
        // saving writes the loaded picture to the download directory
        File saved = new File(AppConstants.downloadDirectory, "field_trip.png");
        // The menu click is retried until the file exists, because saving needs the picture to
        // have finished loading.
        TestServer.await(() -> shadowOf(viewer).clickMenuItem(R.id.menu_download) && saved.exists());
    }

    @Test
    public void aPdfAttachmentOpensInThePdfViewer() {
        RecyclerView list = show(-1);
        NotificationsAdapter.NotificationViewHolder term = (NotificationsAdapter.NotificationViewHolder) row(list, 0);
        TestServer.await(() -> term.pager.getChildCount() > 0);
        term.pager.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.bridarix.com.e4e.PDFViewer", open.getComponent().getClassName());
        assertEquals("31*report.pdf", open.getStringExtra("NAME"));
        assertEquals("report.pdf", open.getStringExtra("NAME_TO_BE_SAVED"));
    }

    @Test
    public void anImagePageIsSharedAndARecycledRowSharesItsOwnImage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sharesWith("image/*", "com.example.photos");
        JsonObject term = server.server.store().getAsJsonArray("notifications").get(2).getAsJsonObject();
        term.getAsJsonArray("notificationsAttachmentsList").add(server.server.store().getAsJsonArray("notifications").get(1)
                .getAsJsonObject().getAsJsonArray("notificationsAttachmentsList").get(0));
        RecyclerView list = show(-1);
        NotificationsAdapter.NotificationViewHolder report = (NotificationsAdapter.NotificationViewHolder) row(list, 0);
        report.pager.setCurrentItem(1);
        TestServer.await(() -> {
            report.shareButton.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.reset();
        // the photo's row, recycled from the term report's pager swiped to its second page
        NotificationsAdapter.NotificationViewHolder photo = (NotificationsAdapter.NotificationViewHolder) row(list, 1);
        list.getAdapter().bindViewHolder(photo, 0);
        photo.pager.setCurrentItem(1);
        list.getAdapter().bindViewHolder(photo, 1);
        TestServer.await(() -> {
            photo.shareButton.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
    }

    @Test
    public void aRecycledNoteRowShowsItsOwnPriceAndAnswer() {
        JsonArray notes = server.server.store().getAsJsonArray("permissionNotes");
        JsonObject none = new JsonObject(), accepted = new JsonObject(), receiver = new JsonObject();
        receiver.addProperty("statusByStudent", "2");
        none.add("11", new JsonObject());
        accepted.add("11", receiver);
        notes.get(0).getAsJsonObject().add("receivers", none);
        notes.get(1).getAsJsonObject().add("receivers", accepted);
        RecyclerView list = show(-1);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 2);
        list.getAdapter().bindViewHolder(holder, 4);
        list.getAdapter().bindViewHolder(holder, 3);
        TextView price = holder.itemView.findViewById(R.id.price);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertFalse(price.getLayoutParams().width == 0);
        assertEquals("150 EGP", price.getText().toString());
        assertTrue(holder.itemView.findViewById(R.id.accept).isEnabled());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.check_img3).getVisibility());
    }
}
