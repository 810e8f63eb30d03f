/*
 * Asks for the draw-over-other-apps permission and then delivers a chat message in one of three
 * ways. On Android M and later, onCreate opens the overlay settings screen for this package with
 * request code 100, and its result decides the path. With the permission granted, a local
 * broadcast goes out while a camera stream is open; otherwise ChatHeadService is started. Without
 * the permission, a notification carrying the "BODY" extra opens MainActivity on the chat screen.
 */
package app.bridarix.com.e4e;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.service.ChatHeadService;

import com.bridarix.ladybird.R;

import java.util.Random;

public class ChatHeadPermission extends AppCompatActivity {
    /**
     * The launching intent's extras; the notification text comes from their "BODY" entry.
     */
    private Bundle extras;
    private NotificationManager notificationManager;
    private LocalBroadcastManager broadcastManager;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(ChatHeadPermission.this)) {
                    if (AppConstants.isCameraOpen) {
                        Intent intent = new Intent("com.bridarix.app.NEW_MESSAGE_CHAT_HEAD");
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        startService(new Intent(ChatHeadPermission.this, ChatHeadService.class));
                    }
                } else {
                    // Without the overlay permission the message is shown as a notification instead
                    Intent intent = new Intent(ChatHeadPermission.this, MainActivity.class);
                    intent.putExtra("OPEN", "chat");
                    // ONE_SHOT lets the tap intent be used once, and IMMUTABLE keeps the wrapped
                    // intent from being altered by whoever fires it.
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getResources().getString(R.string.school_name) + " : ")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("BODY")))
                            .setContentText(extras.getString("BODY"));
                    b.setContentIntent(pIntent);
                    b.setAutoCancel(true);
                    Random r = new Random();
                    // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. A fresh id per
                    // message keeps earlier notifications from being replaced.
                    int randomNumber = r.nextInt(9999 - 1000) + 1000;
                    notificationManager.notify(randomNumber, b.build());
                }
            }
        }
        // Reached for every request code and result, so this screen never stays open after the
        // settings screen returns.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_head_permission);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        extras = getIntent().getExtras();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 100);
        }
    }

}
