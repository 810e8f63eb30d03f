/*
 * Sends one accept or reject answer for a permission note to the server. A confirm dialog's OK
 * button gets this listener. On click it swaps that dialog for a waiting dialog, builds a JSON
 * body describing who answers, and sends it as an HTTP PUT. The captured adapter, row holder,
 * permission and status are read later by ReservationResponseCallback, which closes the waiting
 * dialog and updates the row.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

class ConfirmClickListener implements View.OnClickListener {

    final NotificationsAdapter adapter;
    final Dialog confirmDialog;
    final int studentId;
    /**
     * Answer code sent to the server, chosen in NotificationsAdapter.showConfirmDialog: 2 for
     * accept and 3 for reject.
     */
    final int status;
    final Permission permission;
    final NotificationsAdapter.PermissionViewHolder holder;

    ConfirmClickListener(NotificationsAdapter adapter, Dialog confirmDialog, int studentId, int status, Permission permission, NotificationsAdapter.PermissionViewHolder holder) {
        this.adapter = adapter;
        this.confirmDialog = confirmDialog;
        this.studentId = studentId;
        this.status = status;
        this.permission = permission;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // The waiting dialog cannot be cancelled, so it stays up until ReservationResponseCallback
        // dismisses it on success or failure.
        final Dialog dialog = new Dialog(adapter.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_waiting);
        dialog.setCancelable(false);
        confirmDialog.dismiss();
        dialog.show();

        JsonObject json = new JsonObject();
        // Parents answer under their own id, read from the "UserParentID" preference with -1 if it
        // is missing. Students answer under the student id.
        if (adapter.isParent) {
            json.addProperty("id", Integer.toString(AppUtils.getActivityPreferences(adapter.activity).getInt("UserParentID", -1)));
        } else {
            json.addProperty("id", Integer.toString(studentId));
        }

        json.addProperty("openWhere", "list");
        json.addProperty("macAddress", AppConstants.macAddress);
        json.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        json.addProperty("status", Integer.toString(status)); // accept or reject

        if (adapter.isParent) {
            json.addProperty("type", "Parent");
        } else {
            json.addProperty("type", "Student");
        }

        json.addProperty("name", AppConstants.selectedStudent.getUsername());

        // Example: a parent stored as 42 accepts permission note 7 for student 15. The body holds
        // id "42", status "2" and type "Parent", and the URL ends in
        // ?permissionNoteId=7&studentId=15.
        String url = AppConstants.permissionNoteAuthReceiverUrl + "?permissionNoteId=" + Integer.toString(permission.getId()) + "&studentId=" + Integer.toString(studentId);

        Ion.with(adapter.activity)
                .load("PUT", url)
                .setHeader("Authorization", AppConstants.accessToken)
                .setHeader("Content-Type", "application/json")
                .setLogging("PMERR", Log.WARN)
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new ReservationResponseCallback(this, dialog));
    }
}
