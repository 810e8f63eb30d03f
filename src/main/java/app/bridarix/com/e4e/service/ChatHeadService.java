/*
 * Adds one circular image view to the window manager in onCreate and removes it in onDestroy, so
 * the bubble lasts exactly as long as the service. The service is started, never bound. A tap
 * opens MainActivity on the chat and stops the service, which takes the bubble away through
 * onDestroy.
 */
package app.bridarix.com.e4e.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import app.bridarix.com.e4e.MainActivity;

import com.bridarix.ladybird.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The chat head: the app icon drawn over other apps when a chat message arrives. A tap opens the
 * chat and removes it. It needs the overlay permission that ChatHeadPermission asks for.
 */
public class ChatHeadService extends Service {

    private WindowManager windowManager;
    private ImageView chatHead;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // 56 dp in pixels: at density 2 that is 112 px, and the bubble then sits 224 px below the
        // top-right corner.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on, and older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.y = size * 2;
        chatHead = new CircleImageView(this);
        chatHead.setImageResource(R.drawable.ic_launcher);
        chatHead.setContentDescription(getString(R.string.chat_head_new_message));
        chatHead.setOnClickListener(v -> {
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
            // context.
            startActivity(new Intent(this, MainActivity.class).putExtra("OPEN", "chat").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            stopSelf();
        });
        windowManager.addView(chatHead, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(chatHead);
    }
}
