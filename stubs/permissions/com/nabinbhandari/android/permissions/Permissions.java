// Stand-in for nabinbhandari Android-Permissions (not served by any registry): checks one permission
// and, when it is missing, asks for it through the activity's result registry.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

public class Permissions {

    public static void check(final Context context, final String permission, String rationale, final PermissionHandler handler) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // Casts the context to an activity and never shows the rationale, unlike the library,
        // which asks through its own activity and shows the rationale before asking again.
        ActivityResultLauncher<String> request = ((ComponentActivity) context).getActivityResultRegistry().register(
                "permissions:" + permission, new ActivityResultContracts.RequestPermission(), granted -> {
                    launcher[0].unregister();
                    if (granted) handler.onGranted();
                    else handler.onDenied(context, new ArrayList<>(Collections.singletonList(permission)));
                });
        launcher[0] = request;
        request.launch(permission);
    }
}
