/*
 * Wraps an AlertDialog built once in the constructor; show can be called again on the same
 * instance.
 */
package app.bridarix.com.e4e.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.bridarix.ladybird.R;

/**
 * A dialog with a title, a message and one OK button that closes it.
 */
public class MessageDialog {

    private final AlertDialog dialog;

    public MessageDialog(Activity activity, String title, String message) {
        // A null listener still closes the dialog on OK, because AlertDialog dismisses itself
        // after a button click.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
