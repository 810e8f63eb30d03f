package app.bridarix.com.e4e.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.bridarix.com.e4e.ChatHeadPermission;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.service.ChatHeadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The overlay permission asked for a new chat message; the chat head, or a notification without it. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadPermissionTest {

    private ChatHeadPermission ask() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHeadPermission.class).putExtra("BODY", "Pick-up at 2 pm");
        ChatHeadPermission activity = Robolectric.buildActivity(ChatHeadPermission.class, intent).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void grantedShowsTheChatHead() {
        ShadowSettings.setCanDrawOverlays(true);
        AppConstants.isCameraOpen = false;
        ask();
        assertEquals(ChatHeadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusedPostsTheMessageAsNotification() {
        ShadowSettings.setCanDrawOverlays(false);
        ask();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pick-up at 2 pm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
