// Stand-in for Nammu (pl.tajchert.nammu), which no registry serves: called members only.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission. A granted permission answers at once; otherwise the system
 * dialog is shown and the answer comes through onRequestPermissionsResult, which the activity
 * (or fragment) that got the result must forward here.
 */
public class Nammu {

    private static final int REQUEST_CODE = 4711;

    private static PermissionCallback pending;

    /** This stand-in keeps nothing: it checks each permission with the activity that asks. */
    public static void init(Context context) {
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            pending = callback;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
