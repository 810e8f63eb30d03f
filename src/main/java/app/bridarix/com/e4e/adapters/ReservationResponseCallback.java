/*
 * Handles the server response to an answer sent by ConfirmClickListener. The waiting dialog is
 * dismissed first, whatever the outcome. Only a non-null result with no exception counts as
 * success. Then the row is restyled and the permission's parent or student status is set to the
 * same code, so a later bind of the row shows the same state.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Dialog;

import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.bridarix.ladybird.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

class ReservationResponseCallback implements FutureCallback<JsonObject> {

    final Dialog dialog;
    final ConfirmClickListener listener;

    ReservationResponseCallback(ConfirmClickListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onCompleted(Exception e, JsonObject result) {

        dialog.dismiss();

        if ((result != null) && (e == null)) {

            if (listener.status == 2) {
                listener.adapter.setAcceptedState(listener.holder);

                if (listener.adapter.isParent) {
                    listener.permission.getPermissionNoteReceiver().setStatusByParent("2");
                } else {
                    listener.permission.getPermissionNoteReceiver().setStatusByStudent("2");
                }

            } else if (listener.status == 3) {
                listener.adapter.setRejectedState(listener.holder);

                if (listener.adapter.isParent) {
                    listener.permission.getPermissionNoteReceiver().setStatusByParent("3");
                } else {
                    listener.permission.getPermissionNoteReceiver().setStatusByStudent("3");
                }
            }
        } else {
            // On failure the row and the model keep their earlier state, and only a connection
            // message is shown.
            SnackbarUtils.showShortSnackbar(listener.adapter.activity.getResources().getString(R.string.cannot_connect), listener.adapter.activity);
        }
    }
}
