/*
 * Sends the user's accept or decline answer for one permission note to the server once the
 * confirmation dialog's OK is pressed, then shows the outcome in the adapter. onClick swaps the
 * confirmation dialog for a non-cancelable waiting dialog and issues a PUT through Ion.
 * StatusResponseCallback closes the waiting dialog. On success it updates both the row's look and
 * the model status for the current role; on failure it shows a snackbar.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

class StatusClickListener implements android.view.View.OnClickListener {
    final PermissionAdapter adapter;
    final Dialog dialog;
    /**
     * id is the selected student's id, status is the requested answer (2 or 3), and position is
     * the row in adapter.permissions.
     */
    final int id, status, position;
    final PermissionAdapter.PermissionViewHolder holder;


    StatusClickListener(PermissionAdapter adapter, Dialog dialog, int studentId, int state, int position, PermissionAdapter.PermissionViewHolder holder) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.id = studentId;
        this.status = state;
        this.position = position;
        this.holder = holder;
    }


    @Override
    public void onClick(View v) {
        final Dialog dialogWaiting = new Dialog(adapter.activity);
        dialogWaiting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWaiting.setContentView(R.layout.dialog_waiting);
        // Not cancelable, so it stays up until the callback dismisses it.
        dialogWaiting.setCancelable(false);
        dialog.dismiss();
        dialogWaiting.show();
        JsonObject json = new JsonObject();
        // A parent answers under their own stored id, which is -1 when UserParentID is missing; a
        // student answers under the student id.
        if (adapter.isParent)
            json.addProperty("id", Integer.toString(AppUtils.getActivityPreferences(adapter.activity)
                    .getInt("UserParentID", -1)));
        else
            json.addProperty("id", Integer.toString(id));
        json.addProperty("openWhere", "list");
        json.addProperty("macAddress", AppConstants.macAddress);
        json.addProperty("deviceType", (Build.BRAND + " " + Build.MODEL));
        json.addProperty("status", Integer.toString(status));
        if (adapter.isParent)
            json.addProperty("type", "Parent");
        else
            json.addProperty("type", "Student");

        json.addProperty("name", AppConstants.selectedStudent.getUsername());

        // The query always names the note and the student, whoever answers: note 7 for student 12
        // appends ?permissionNoteId=7&studentId=12 to the receiver URL.
        String url = AppConstants.permissionNoteAuthReceiverUrl + "?permissionNoteId=" + Integer.toString(adapter.permissions.get(position).getId())
                + "&studentId=" + Integer.toString(id);
        // The request runs asynchronously, and the callback below receives either the parsed JSON
        // reply or an exception.
        Ion.with(adapter.activity).load("PUT", url)
                .setHeader("Authorization", AppConstants.accessToken)
                .setHeader("Content-Type", "application/json")
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new StatusResponseCallback(StatusClickListener.this, dialogWaiting));

    }

    /**
     * An inner class, so status is read from the enclosing listener, which is the same object held
     * in clickListener.
     */
    class StatusResponseCallback implements FutureCallback<JsonObject> {

        final StatusClickListener clickListener;
        final Dialog waitingDialog;

        StatusResponseCallback(StatusClickListener clickListener, Dialog waitingDialog) {
            this.clickListener = clickListener;
            this.waitingDialog = waitingDialog;
        }

        @Override
        public void onCompleted(Exception e, JsonObject result) {
            waitingDialog.dismiss();
            // Success requires both a reply and no exception. The model is updated along with the
            // views so the row keeps the new state when rebound. A status other than 2 or 3
            // changes nothing.
            if ((result != null) && (e == null)) {
                //success
                if (status == 2) {
                    clickListener.adapter.setAcceptedState(clickListener.holder);
                    if (clickListener.adapter.isParent)
                        clickListener.adapter.permissions.get(clickListener.position).getPermissionNoteReceiver().setStatusByParent
                                ("2");
                    else
                        clickListener.adapter.permissions.get(clickListener.position).getPermissionNoteReceiver().setStatusByStudent
                                ("2");
                } else if (status == 3) {
                    clickListener.adapter.setRejectedState(clickListener.holder);
                    if (clickListener.adapter.isParent)
                        clickListener.adapter.permissions.get(clickListener.position).getPermissionNoteReceiver().setStatusByParent
                                ("3");
                    else
                        clickListener.adapter.permissions.get(clickListener.position).getPermissionNoteReceiver().setStatusByStudent
                                ("3");
                }

            } else {
                //failure
                SnackbarUtils.showShortSnackbar(clickListener.adapter.activity
                        .getResources().getString(R.string.cannot_connect), clickListener.adapter.activity);
            }
        }
    }

}
