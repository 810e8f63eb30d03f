/*
 * Builds a yes/no alert in its constructor; the caller still has to show it.
 */
package app.bridarix.com.e4e.dialogs;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bridarix.ladybird.R;

/**
 * Asks to confirm an action: "yes" runs onConfirm, "no" only closes the dialog.
 */
public class EditProfileDialog extends AlertDialog {

    public EditProfileDialog(Context context, String title, String message, final View.OnClickListener onConfirm) {
        super(context);
        setTitle(title);
        setMessage(message);
        // getButton runs inside the click handler, after the dialog has been built, so onConfirm
        // receives the real positive button rather than null.
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), (dialog, which) -> onConfirm.onClick(getButton(BUTTON_POSITIVE)));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), (dialog, which) -> dismiss());
    }
}
