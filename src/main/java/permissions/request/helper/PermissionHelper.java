package permissions.request.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for one runtime permission. A granted permission answers at once; otherwise the system
 * dialog is shown and the answer comes through onRequestPermissionsResult, which the activity
 * (or fragment) that got the result must forward here.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 4711;

    private static PermissionCallback pending;

    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            pending = callback;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    public static void requestPermission(Activity activity, String permission, final permissions.runtime.util.PermissionCallback callback) {
        requestPermission(activity, permission, new PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onPermissionGranted();
            }

            @Override
            public void onDenied() {
                callback.onPermissionDenied();
            }
        });
    }

    public static void request(FragmentActivity activity, String permission, PermissionCallback callback) {
        requestPermission(activity, permission, callback);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
