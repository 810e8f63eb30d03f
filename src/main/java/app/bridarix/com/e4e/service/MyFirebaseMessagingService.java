/*
 * Turns each incoming Firebase Cloud Messaging message into app-side updates and, in most cases, a
 * system notification. onMessageReceived logs the payload and then calls sendNotification. That
 * method reloads the current student and the students list, takes a feature type from the TYPE or
 * FEATURE key, and may raise per-student missed counters or set "New" flags. It also sends local
 * broadcasts so that visible screens can refresh. Unless a branch sets skipNotification, it then
 * posts a notification on a channel chosen by feature type; tapping it opens MainActivity with the
 * feature in the OPEN extra. Each helper changes the selected student, saves it, copies the change
 * into the entry with the same id in the shared students list, and saves the list.
 */
package app.bridarix.com.e4e.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.ladybird.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched again at the start of each sendNotification call and used at the end of it, both to
     * create the channel and to post the notification.
     */
    private NotificationManager notificationManager;
    /**
     * Set to true after every onMessageReceived call that returns from sendNotification; nothing
     * in this class sets it back to false.
     */
    public static boolean messageHandled;
    /**
     * Reset to false at the start of every sendNotification call; any branch that sets it to true
     * stops the system notification for that message.
     */
    private boolean skipNotification;
    /**
     * Holds REPORT_ID from the last Report or ReportComment message, and stays -1000 until one
     * arrives. A missing or non-numeric REPORT_ID makes Long.parseLong throw, which ends the call
     * before any notification is built.
     */
    public static long reportId = -1000L;

    /**
     * Decides, from the payload's feature type, which broadcasts to send, which counters or flags
     * to change, and whether and how to post a notification. Example: with the payload {TYPE:
     * "msg", BODY: "Hi"} and neither the chat nor the main screen visible, the missed-message
     * count goes up and "Hi" is posted on fcm_chat_channel with OPEN=msg.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        skipNotification = false;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = null;
        // Keys are looked up by exact case: TYPE, FEATURE, REPORT_ID, TITLE and BODY.
        Map<String, String> notificationBody = remoteMessage.getData();

        // Load the current student and the others
        AppUtils.loadCurrentStudent(this);
        // Both are loaded before branching because the counter and flag helpers below read and
        // write selectedStudent and studentsList.
        AppUtils.loadStudentsList(this);

        // With no selected student nothing else happens: there are no broadcasts, no counters and
        // no notification, and featureType keeps the value from the previous message.
        if (AppConstants.selectedStudent == null) {
            skipNotification = true;
        } else if (!StringUtils.isBlank(notificationBody.get("TYPE")) || !StringUtils.isBlank(notificationBody.get("FEATURE"))) {
            // Get the featureType first
            if (!StringUtils.isBlank(notificationBody.get("TYPE")))
                featureType = notificationBody.get("TYPE");
            // FEATURE is read after TYPE, so FEATURE wins when both are non-blank; for example,
            // TYPE=msg with FEATURE=Notification gives featureType "Notification".
            if (!StringUtils.isBlank(notificationBody.get("FEATURE")))
                featureType = notificationBody.get("FEATURE");
            Timber.d("sendNotification: getFeatureType = " + featureType);
            if ("msg".equals(featureType)) {
                // With isChatVisible, the message is only broadcast through localBroadcastManager.
                // No system notification is posted and the missed count stays unchanged.
                if (AppConstants.isChatVisible) {
                    Intent messageIntent = new Intent("com.bridarix.app.NEW_MESSAGE");
                    // localBroadcastManager is already set here because onMessageReceived assigns
                    // it before calling sendNotification.
                    localBroadcastManager.sendBroadcast(messageIntent);
                    skipNotification = true;
                } else {
                    // Both remaining paths count the message as missed. A system notification that
                    // opens the chat is posted only when isMainScreenVisible is false.
                    if (AppConstants.isMainScreenVisible) {
                        incrementMissedMessages();
                        // Several branches reuse this action. The TYPE extra (msg, dailyreport,
                        // permission, notification or MedicalCare) tells the receiver which
                        // feature changed.
                        Intent noCountNotificaionIntent = new Intent("com.bridarix.app.MainActivty");
                        noCountNotificaionIntent.putExtra("TYPE", "msg");
                        localBroadcastManager.sendBroadcast(noCountNotificaionIntent);
                        skipNotification = true;
                    } else {
                        incrementMissedMessages();
                        // The student is reloaded after incrementMissedMessages has saved it. If
                        // this yields no student, the notification is skipped even though the
                        // count was already raised.
                        AppUtils.loadCurrentStudent(this);
                        if (AppConstants.selectedStudent == null) {
                            skipNotification = true;
                        } else {
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtra("OPEN", featureType);
                            intent.setAction("dum");
                        }
                    }
                }
            } else if ("DailyReport".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    // The daily report is marked new only when isChannelBookVisible is false. The
                    // notification is posted either way.
                    if (!AppConstants.isChannelBookVisible)
                        markNewDailyReport();
                    // Both broadcasts go out whether or not the flag was set, so the report screen
                    // and the main screen can both refresh.
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.DailyReport"));
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.MainActivty").putExtra("TYPE", "dailyreport"));
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                    intent.setAction("dum");
                }
            } else if ("DailyReportComment".equals(featureType)) {
                // Unlike the DailyReport branch, this branch sends no local broadcast.
                AppUtils.loadCurrentStudent(this);
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    // Here the marking depends on isPermissionNotesVisible instead, and no action is set on
                    // the intent.
                    if (!AppConstants.isPermissionNotesVisible)
                        markNewDailyReport();
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                }
            } else if ("Report".equals(featureType) || "ReportComment".equals(featureType)) {
                Timber.d("getFeatureType = " + featureType);
                // Parsed before the student check, so reportId is updated even when the
                // notification is then skipped.
                reportId = Long.parseLong(notificationBody.get("REPORT_ID"));
                AppUtils.loadCurrentStudent(this);
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    // Report and ReportComment set the same custom-report flag here. They part
                    // only in the builder below, where Report goes to the reports channel and
                    // ReportComment to the comments channel.
                    if (!AppConstants.isChannelBookVisible)
                        markNewCustomReport();
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                    intent.setAction("dum");
                }
            } else if ("permissionNote".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    if (!AppConstants.isPermissionNotesVisible)
                        incrementMissedPermissionNote();
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.PERMISSION_NOTE"));
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.MainActivty").putExtra("TYPE", "permission"));
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                    intent.setAction("dum");
                }
            } else if ("Notification".equals(featureType)) {
                // This branch checks the student loaded at the top of the method; it reloads the
                // student only later, after the broadcasts.
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    // The missed-notification counter depends on the main screen. While the main
                    // screen is visible, only the broadcasts are sent.
                    if (!AppConstants.isMainScreenVisible)
                        incrementMissedNotification();
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.NEW_NOTIFICATION"));
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.MainActivty").putExtra("TYPE", "notification"));
                    AppUtils.loadCurrentStudent(this);
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                }
            } else if ("MedicalCare".equals(featureType)) {
                AppUtils.loadCurrentStudent(this);
                if (AppConstants.selectedStudent == null) {
                    skipNotification = true;
                } else {
                    if (!AppConstants.isMedicalCareVisible)
                        incrementMissedMedicalCareNotification();
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.MEDICAL_CARE"));
                    localBroadcastManager.sendBroadcast(new Intent("com.bridarix.app.MainActivty").putExtra("TYPE", "MedicalCare"));
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("OPEN", featureType);
                }
            } else {
                // A non-blank but unknown type changes no counters and sends no broadcasts. The
                // intent carries no OPEN extra, and the builder below falls to its last branch:
                // the notifications channel with the school-name title.
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            // Clearing featureType sends the builder below into its blank branch, which uses TITLE
            // as the title on the default channel.
            featureType = null;
            intent = new Intent(this, MainActivity.class);
        }

        if (!skipNotification) {
            // Every branch that leaves skipNotification false assigns intent, so it is non-null
            // here. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity
            // in the task, and that activity then receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998. A repeated id
            // replaces the earlier notification that still has it.
            int notificationId = new Random().nextInt(8999) + 1000;
            // The notification's id is its request code: PendingIntent matching ignores extras, so
            // with one code for all, intents that differ only in OPEN would count as the same one.
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // These defaults are kept only when featureType is blank; every other branch below
            // overwrites both values.
            String channelId = "fcm_default_channel";
            CharSequence channelName = getString(R.string.default_notification_channel_name);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;
            // Notification, MedicalCare and any unrecognised type match none of these tests and
            // reach the final else.
            if (StringUtils.isBlank(featureType)) {
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(notificationBody.get("TITLE"))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("BODY")))
                        .setContentText(notificationBody.get("BODY"));
            } else if ("msg".equals(featureType)) {
                // The chat title is the school name followed by " : " with no sender; the message
                // text comes only from BODY.
                channelId = "fcm_chat_channel";
                channelName = getString(R.string.chat_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.school_name) + " : ")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("BODY")))
                        .setContentText(notificationBody.get("BODY"));
            } else if ("DailyReport".equals(featureType)) {
                // DailyReport and Report share fcm_reports_channel and show TITLE as their text
                // under the app name.
                channelId = "fcm_reports_channel";
                channelName = getString(R.string.reports_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("TITLE")))
                        .setContentText(notificationBody.get("TITLE"));
            } else if ("ReportComment".equals(featureType)) {
                // ReportComment and DailyReportComment share fcm_comments_channel.
                channelId = "fcm_comments_channel";
                channelName = getString(R.string.comments_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("TITLE")))
                        .setContentText(notificationBody.get("TITLE"));
            } else if ("Report".equals(featureType)) {
                channelId = "fcm_reports_channel";
                channelName = getString(R.string.reports_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("TITLE")))
                        .setContentText(notificationBody.get("TITLE"));
            } else if ("DailyReportComment".equals(featureType)) {
                // This branch shows a fixed text instead of any payload field.
                channelId = "fcm_comments_channel";
                channelName = getString(R.string.comments_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Daily Report comment!"))
                        .setContentText("Daily Report comment!");
            } else if ("permissionNote".equals(featureType)) {
                channelId = "fcm_pn_channel";
                channelName = getString(R.string.permission_notes_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(notificationBody.get("TITLE"))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("BODY")))
                        .setContentText(notificationBody.get("BODY"));
                // The match ignores case, so a TITLE such as "Incident reported" stores
                // student_mood "sad". This happens only when the notification is actually posted,
                // and nothing in this class sets the value back.
                if (notificationBody.get("TITLE") != null && notificationBody.get("TITLE").toLowerCase().contains("incident")) {
                    AppConstants.preferences.edit().putString("student_mood", "sad").apply();
                }
            } else {
                // This branch covers Notification, MedicalCare and any other non-blank type not
                // matched above.
                channelId = "fcm_notifications_channel";
                channelName = getString(R.string.notifications_notification_channel_name);
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.school_name) + " : " + notificationBody.get("TITLE"))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationBody.get("BODY")))
                        .setContentText(notificationBody.get("BODY"));
            }

            // The builder's sound applies below Oreo; from Oreo on, the channel's sound is used
            // instead.
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);
            // Tapping the notification removes it, as well as firing the one-shot intent.
            notificationBuilder.setAutoCancel(true);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created again for every message. Once a channel exists, this call
                // leaves its importance and sound as first set.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                channel.setSound(defaultSoundUri, audioAttributes);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            // Posted under the same random id that served as the PendingIntent request code.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Requires a non-null selectedStudent and a loaded studentsList. Example: a count of 2 becomes
     * 3 on the selected student and on the list entry with the same id. If no list entry has that
     * id, only the selected student changes, but the list is still saved.
     */
    private void incrementMissedMessages() {
        int numOfMissedMessages = AppConstants.selectedStudent.getNumberOfMissedMessages() + 1;
        AppConstants.selectedStudent.setNumberOfMissedMessages(numOfMissedMessages);
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNumberOfMissedMessages(numOfMissedMessages);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Uses the same save pattern, but sets a flag instead of a count. The value "New" is written
     * to both copies, so repeated reports leave it unchanged.
     */
    private void markNewCustomReport() {
        AppConstants.selectedStudent.setNewCustomReport("New");
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNewCustomReport("New");
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Same as markNewCustomReport, but for the daily-report flag; both daily reports and daily
     * report comments call it.
     */
    private void markNewDailyReport() {
        AppConstants.selectedStudent.setNewDailyReport("New");
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNewDailyReport("New");
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Requires a non-null selectedStudent; raises the medical care count by one on both copies and
     * saves them.
     */
    private void incrementMissedMedicalCareNotification() {
        int numOfMissedMedicalCareNotification = AppConstants.selectedStudent.getNumberOfMissedMedicalCareNotification() + 1;
        AppConstants.selectedStudent.setNumberOfMissedMedicalCareNotification(numOfMissedMedicalCareNotification);
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNumberOfMissedMedicalCareNotification(numOfMissedMedicalCareNotification);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Same increment-and-save pattern, applied to the general notification counter.
     */
    private void incrementMissedNotification() {
        int numOfMissedNotification = AppConstants.selectedStudent.getNumberOfMissedNotification() + 1;
        AppConstants.selectedStudent.setNumberOfMissedNotification(numOfMissedNotification);
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNumberOfMissedNotification(numOfMissedNotification);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Same increment-and-save pattern, applied to the permission note counter.
     */
    private void incrementMissedPermissionNote() {
        int numOfMissedPermissionNote = AppConstants.selectedStudent.getNumberOfMissedPermissionNote() + 1;
        AppConstants.selectedStudent.setNumberOfMissedPermissionNote(numOfMissedPermissionNote);
        // Save the current student locally
        AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
        // Save the student down to the original list
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.selectedStudent.getId().equals(AppConstants.studentsList.get(i).getId())) {
                AppConstants.studentsList.get(i).setNumberOfMissedPermissionNote(numOfMissedPermissionNote);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConstants.studentsList);
    }

    /**
     * Assigned at the start of every onMessageReceived call, before sendNotification uses it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it keeps the last type set across messages and other classes can read it. A
     * message with neither TYPE nor FEATURE clears it.
     */
    public static String featureType;

    // Stores the new registration token
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only saved locally here; nothing in this class sends it anywhere else.
        AppUtils.saveRegistrationId(this, token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Timber.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> notificationBody = remoteMessage.getData();
            Timber.d("Message data payload: " + notificationBody);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Called for every message, even one with an empty data map. With a student selected, such
        // a message clears featureType and posts a notification whose TITLE and BODY are null.
        sendNotification(remoteMessage);
        // Set only after sendNotification returns; if it throws, the flag is left as it was.
        messageHandled = true;
    }
}
