package app.bridarix.com.e4e.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.TestServer;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.ChatFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.Message;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.service.ChatAttachmentService;

import com.bridarix.ladybird.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The chat with the school, a text sent, an attachment uploaded, a failed upload retried. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private TestServer server;
    private ChatFragment fragment;
    private ListView list;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        // Robolectric starts no content providers: Picasso gets its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Token refresh = App.getAuthService().getRefreshToken("omar@e4e.example", "omar1234").execute().body();
        AppConstants.accessToken = "bearer " + App.getAuthService().getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        AppConstants.selectedStudent = new Gson().fromJson(App.getAuthService().getUserData("0", "omar@e4e.example", "omar1234", AppConstants.accessToken).execute().body(), StudentsList.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new ChatFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.getView().findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void stop() {
        server.server.stop();
    }

    private Message item(int position) {
        return (Message) list.getAdapter().getItem(position);
    }

    private int storedMessages() {
        int n = 0;
        for (JsonElement m : server.server.store().getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("studentId").getAsInt() == 11) n++;
        return n;
    }

    @Test
    public void messagesListedAndTextSentAndShown() {
        assertEquals("Welcome to the class chat.", item(0).getMessage());
        assertTrue(item(1).isSelf());
        assertEquals("IMAGE", item(2).getType());
        assertTrue(fragment.isResumed() && AppConstants.isChatVisible);

        EditText text = fragment.getView().findViewById(R.id.etMessage);
        text.setText("When is the trip?");
        fragment.getView().findViewById(R.id.send).performClick();
        TestServer.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("When is the trip?", item(3).getMessage());
        assertTrue(item(3).isSelf());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("When is the trip?", ((TextView) row.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals("", text.getText().toString());
        assertEquals(4, storedMessages());
    }

    @Test
    public void emptyTextIsNotSent() {
        EditText text = fragment.getView().findViewById(R.id.etMessage);
        text.setText("   ");
        fragment.getView().findViewById(R.id.send).performClick();
        TestServer.await(() -> true);
        assertNotNull(text.getError());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, storedMessages());
    }

    @Test
    public void imageOpensInTheGallery() {
        list.getAdapter().getView(2, null, list).findViewById(R.id.ivCard).performClick();
        Intent gallery = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(item(2).getMedia(), gallery.getStringArrayListExtra("IMAGES").get(0));
    }

    /** Picks the file, as the document picker would answer, and runs the upload service it queues. */
    private Intent pickAndUpload(String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File picked = new File(context.getFilesDir(), name);
        Files.write(picked.toPath(), "minutes of the parents' meeting".getBytes());
        fragment.onActivityResult(21, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("uploading", item(3).getStatus());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatAttachmentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ChatAttachmentService.class, upload).create().startCommand(0, 1);
        return upload;
    }

    private boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void attachmentUploadedWithProgress() throws IOException {
        Intent upload = pickAndUpload("minutes.txt");
        TestServer.await(() -> storedMessages() == 4 && list.getAdapter().getCount() == 4 && item(3).getMedia().startsWith("http"));
        assertEquals("TXT", item(3).getType());
        assertTrue(item(3).getFileName().endsWith("minutes.txt"));
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(broadcast("e4e.ACTION_PROGRESS_NOTIFICATION"));
        assertTrue(broadcast("e4e.ACTION_UPLOADED"));
        // UploadProgressReceiver turned the progress notification of the row into the sent one.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sent = shadowOf(manager).getNotification(upload.getIntExtra("mRowId", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_upload_success), sent.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void failedUploadOffersRetry() throws Exception {
        String token = AppConstants.accessToken;
        AppConstants.accessToken = "bearer expired";
        Intent upload = pickAndUpload("minutes.txt");
        TestServer.await(() -> "failed".equals(item(3).getStatus()));
        assertEquals(3, storedMessages());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_attachment_retry).getVisibility());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = shadowOf(manager).getNotification(-upload.getIntExtra("mRowId", 0));
        assertNotNull(failed);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.retry), failed.actions[0].title.toString());

        // Retry from the notification: RetryUploadReceiver clears it and queues the same row.
        failed.actions[0].actionIntent.send();
        TestServer.await(() -> shadowOf(manager).getNotification(-upload.getIntExtra("mRowId", 0)) == null);
        assertEquals(upload.getIntExtra("mRowId", 0), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("mRowId", -1));

        // Retry from the row queues the same file and row again, now with a valid token.
        AppConstants.accessToken = token;
        row.findViewById(R.id.button_attachment_retry).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(upload.getStringExtra("mFilePath"), again.getStringExtra("mFilePath"));
        assertEquals(upload.getIntExtra("mRowId", 0), again.getIntExtra("mRowId", -1));
        Robolectric.buildService(ChatAttachmentService.class, again).create().startCommand(0, 2);
        TestServer.await(() -> storedMessages() == 4 && list.getAdapter().getCount() == 4 && item(3).getMedia().startsWith("http"));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void retryFromTheNotificationUploadsForTheSameStudent() throws Exception {
        AppConstants.accessToken = "bearer expired";
        Intent upload = pickAndUpload("minutes.txt");
        TestServer.await(() -> "failed".equals(item(3).getStatus()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's process was restarted since: no student is selected when Retry is tapped.
        AppConstants.selectedStudent = null;
        shadowOf(manager).getNotification(-upload.getIntExtra("mRowId", 0)).actions[0].actionIntent.send();
        TestServer.await(() -> shadowOf(manager).getNotification(-upload.getIntExtra("mRowId", 0)) == null);
        assertEquals("11", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("mStudentId"));
    }

    /** Plays the audio row bound first; the row bound last cannot be played. */
    @Test
    public void incomingAudioPlaysInItsOwnRowOrShowsAnErrorAndAnUntypedLinkIsADownload() {
        JsonArray stored = server.server.store().getAsJsonArray("messages");
        for (int id : new int[]{5, 6, 7}) {
            JsonObject message = stored.get(2).getAsJsonObject().deepCopy();
            message.addProperty("id", id);
            message.addProperty("type", "AUDIO");
            message.addProperty("media", "{base}files/notes%2F" + id + "*song.mp3?alt=media");
            if (id == 6) message.remove("type");
            stored.add(message);
        }
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(new Intent(ChatAttachmentService.ACTION_STATUS));
        TestServer.await(() -> list.getAdapter().getCount() == 6);
        assertNotNull(list.getAdapter().getView(4, null, list).findViewById(R.id.button_attachment_download));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item(5).getMedia()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View playable = list.getAdapter().getView(5, null, list).findViewById(R.id.button_attachment_play);
        View failing = list.getAdapter().getView(3, null, list).findViewById(R.id.button_attachment_play);
        playable.performClick();
        TestServer.await(() -> shadowOf(playable.getBackground()).getCreatedFromResId() == R.drawable.pausep);
        assertEquals(R.drawable.playp, shadowOf(failing.getBackground()).getCreatedFromResId());
        failing.performClick();
        ViewGroup content = fragment.getActivity().findViewById(android.R.id.content);
        TestServer.await(() -> content.getChildAt(content.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
        assertEquals(R.drawable.playp, shadowOf(playable.getBackground()).getCreatedFromResId());
    }
}
