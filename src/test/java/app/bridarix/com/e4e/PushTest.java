/*
 * Robolectric tests of the push service. Each message is built as key and value data and handed to
 * MyFirebaseMessagingService. The notification it posts is checked for channel, title and the
 * counters it raises, then tapped by launching MainActivity with the notification's saved intent
 * to see which fragment shows. Setup stores a session with a fresh OAuth start date and resets the
 * service's static featureType and every screen-visible flag, so state from one test does not
 * steer the next. Other tests cover the chat-head path, a missing stored student, token storage
 * and a report screen that is left early.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.service.MyFirebaseMessagingService;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Push messages, handed to the service as the push server would, and their notifications tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private TestServer server;

    @Before
    public void start() throws IOException {
        server = new TestServer();
        StartApp.storeSession("mona@e4e.example", "mona1234");
        // The OAuth start date is set to now, so the stored session is dated fresh.
        AppUtils.getAppPreferences(App.getAppContext()).edit().putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        // Sets up Picasso's content provider, from which Picasso takes its application context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // featureType is static on the service, so it is cleared to keep an earlier message's type
        // from deciding this test's routing.
        MyFirebaseMessagingService.featureType = null;
        // No screen of an earlier test is showing.
        AppConstants.isMainScreenVisible = AppConstants.isChatVisible = AppConstants.isChannelBookVisible = AppConstants.isPermissionNotesVisible = AppConstants.isMedicalCareVisible = false;
        StartApp.grantStorage();
    }

    @After
    public void stop() {
        server.server.stop();
    }

    /** Hands the message to the service and returns the one notification it posted. */
    private Notification push(String... data) {
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first means the last notification posted below belongs to this
        // message, and an empty list means the service posted nothing.
        manager.cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("e4e@fcm.example");
        // The data alternates key and value, so an odd number of strings throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /** Taps the notification: the main screen it opens and the screen it shows. */
    private String tap(Notification notification) {
        // The PendingIntent's saved intent is what a tap would launch, so starting MainActivity
        // with it stands for the tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until a fragment is present in frame_container, since it may be added only after
        // setup returns.
        TestServer.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return shown.getClass().getSimpleName();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aNotificationIsCountedShownAndOpensTheNotifications() {
        List<String> heard = new ArrayList<>();
        // Records broadcasts for the NEW_NOTIFICATION action. Waiting for one below ensures the
        // service has sent it before the counters are checked.
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.bridarix.app.NEW_NOTIFICATION"));
        Notification n = push("TYPE", "Notification", "TITLE", "Sports day", "BODY", "Sports day is on Monday.");
        TestServer.await(() -> !heard.isEmpty());
        assertEquals("fcm_notifications_channel", n.getChannelId());
        // The title is expected as the school_name string, then " : ", then the TITLE data.
        assertEquals(App.getAppContext().getString(R.string.school_name) + " : Sports day", title(n));
        assertEquals(1, AppConstants.selectedStudent.getNumberOfMissedNotification());
        assertEquals("NotificationsFragment", tap(n));
        // Opening the notifications screen is expected to clear the missed count.
        assertEquals(0, AppConstants.selectedStudent.getNumberOfMissedNotification());
    }

    @Test
    public void aChatMessageIsCountedAndOpensTheChat() {
        Notification n = push("TYPE", "msg", "BODY", "See you tomorrow");
        assertEquals("fcm_chat_channel", n.getChannelId());
        assertEquals(1, AppConstants.selectedStudent.getNumberOfMissedMessages());
        assertEquals("ChatFragment", tap(n));
        assertEquals(0, AppConstants.selectedStudent.getNumberOfMissedMessages());
    }

    @Test
    public void aPermissionNoteAboutAnIncidentOpensThePermissionNotes() {
        Notification n = push("FEATURE", "permissionNote", "TITLE", "Incident report", "BODY", "Please sign.");
        assertEquals("fcm_pn_channel", n.getChannelId());
        assertEquals("Incident report", title(n));
        // A permission note about an incident is expected to store the mood "sad" in preferences.
        assertEquals("sad", AppConstants.preferences.getString("student_mood", null));
        // After the process is gone the statics are lost: the notification's OPEN still names the screen.
        MyFirebaseMessagingService.featureType = null;
        MyFirebaseMessagingService.messageHandled = false;
        assertEquals("PermissionNoteFragment", tap(n));
    }

    @Test
    public void dailyReportAndItsCommentOpenTheDailyReport() {
        Notification n = push("TYPE", "DailyReport", "TITLE", "Today's report is ready");
        assertEquals("fcm_reports_channel", n.getChannelId());
        assertEquals("New", AppConstants.selectedStudent.getNewDailyReport());
        assertEquals("ChannelBookMainFragment", tap(n));
        // A comment has its own channel, and its text is expected as a fixed string rather than
        // the data sent.
        n = push("TYPE", "DailyReportComment", "TITLE", "x");
        assertEquals("fcm_comments_channel", n.getChannelId());
        assertEquals("Daily Report comment!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ChannelBookMainFragment", tap(n));
    }

    @Test
    public void medicalCareAndCustomReportsOpenTheirScreens() {
        Notification n = push("TYPE", "MedicalCare", "TITLE", "Checkup done", "BODY", "All fine.");
        assertEquals(1, AppConstants.selectedStudent.getNumberOfMissedMedicalCareNotification());
        // featureType is cleared, so the tap must route from the notification's own intent.
        MyFirebaseMessagingService.featureType = null;
        assertEquals("MedicalCareMainFragment", tap(n));
        // REPORT_ID is the first loaded custom report's id, or 1 when none are loaded. Either way
        // the tap must land on ChannelBookMainFragment.
        n = push("TYPE", "Report", "TITLE", "Term report", "REPORT_ID", String.valueOf(AppConstants.customReports.isEmpty() ? 1 : AppConstants.customReports.get(0).getId()));
        assertEquals("fcm_reports_channel", n.getChannelId());
        assertEquals("ChannelBookMainFragment", tap(n));
    }

    @Test
    public void eachNotificationOpensItsOwnScreen() {
        // Both notifications are posted before either is tapped, and they are tapped in reverse
        // order. Each must therefore carry its own target instead of relying on the last message's
        // state.
        Notification note = push("FEATURE", "permissionNote", "TITLE", "Trip");
        Notification message = push("TYPE", "msg", "BODY", "See you tomorrow");
        MyFirebaseMessagingService.featureType = null;
        assertEquals("ChatFragment", tap(message));
        assertEquals("PermissionNoteFragment", tap(note));
    }

    @Test
    public void aChatHeadNotificationOpensTheChat() {
        // With overlays not allowed, ChatHeadPermission is expected to ask by starting an activity
        // for result. Returning RESULT_OK then has to post a chat notification, the first in the
        // manager.
        ShadowSettings.setCanDrawOverlays(false);
        ChatHeadPermission asking = Robolectric.buildActivity(ChatHeadPermission.class, new Intent(App.getAppContext(), ChatHeadPermission.class).putExtra("BODY", "Pick-up at 2 pm")).setup().get();
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ChatFragment", tap(shadowOf(manager).getAllNotifications().get(0)));
    }

    @Test
    public void nothingIsShownWithoutAStoredStudent() {
        // Clearing all preferences removes the session and the stored student. The service must
        // still mark the message handled yet post nothing.
        AppUtils.getAppPreferences(App.getAppContext()).edit().clear().commit();
        assertEquals(null, push("TYPE", "Notification", "TITLE", "x", "BODY", "y"));
        assertTrue(MyFirebaseMessagingService.messageHandled);
    }

    @Test
    public void aNewTokenIsStoredToBeSent() {
        // The token must be stored under registration_id, with is_fcm_token_sent false. The read
        // defaults to true, so a missing flag fails the check.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", AppUtils.getAppPreferences(App.getAppContext()).getString("registration_id", null));
        assertFalse(AppUtils.getAppPreferences(App.getAppContext()).getBoolean("is_fcm_token_sent", true));
    }

    @Test
    public void anUntypedMessageAfterAChatMessageGetsTheDefaultNotification() {
        // A chat message is pushed first, so a type left over from it would show. The untyped
        // message must still get the default channel and its own title.
        push("TYPE", "msg", "BODY", "See you tomorrow");
        Notification n = push("TITLE", "School closed", "BODY", "Snow day.");
        assertEquals("fcm_default_channel", n.getChannelId());
        assertEquals("School closed", title(n));
    }

    @Test
    public void aReportNotificationLeftBeforeTheReportsArriveEndsQuietly() {
        // MainActivity is launched first, with its start-up requests to the server.
        StartApp.launch(MainActivity.class);
        Notification n = push("TYPE", "Report", "TITLE", "Term report", "REPORT_ID", "1");
        // The screen it opens is left before the fresh report list arrives.
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().destroy();
        // Reaches OkHttp's dispatcher through App's static retrofit field. The test then waits
        // until no call is still running.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.<retrofit2.Retrofit>getStaticField(App.class, "retrofit").callFactory()).dispatcher();
        TestServer.await(() -> calls.runningCallsCount() == 0);
    }
}
