/*
 * Builds AlertDialogs with AppCompat's builder and hands them back for the caller to show. Most
 * methods are thin aliases: the single-button ones lead to createMessageDialog, and every
 * two-button variant ends in showTwoButtonDialog, which fixes the positive and negative slots. The
 * variants that take no labels use the platform OK and Cancel strings. Whichever listener runs,
 * pressing a button also dismisses the dialog.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs, returned unshown. A null title shows none; a null listener just closes the
 * dialog.
 */
public class DialogUtils {

    /**
     * One OK button.
     */
    public static AlertDialog createMessageDialog(Context context, String title, String message, OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }

    /**
     * Despite its name, this returns the dialog unshown, exactly like createMessageDialog, so the
     * caller must still call show().
     */
    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, OnClickListener okListener) {
        return createMessageDialog(context, title, message, okListener);
    }

    /**
     * A positive and a negative button with the given labels.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
                                                  OnClickListener positiveListener, OnClickListener negativeListener,
                                                  String positiveText, String negativeText) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * Seven-argument overload with the same slot order as showTwoButtonDialog: the positive
     * listener comes before the negative one, unlike the five-argument overload.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  OnClickListener positiveListener, OnClickListener negativeListener,
                                                  String positiveText, String negativeText) {
        return showTwoButtonDialog(context, title, message, positiveListener, negativeListener, positiveText, negativeText);
    }

    /**
     * OK / Cancel; note the order: the first listener is Cancel, the second OK.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  OnClickListener cancelListener, OnClickListener okListener) {
        // Puts the arguments back into positive-first order for showTwoButtonDialog.
        return showTwoButtonDialog(context, title, message, okListener, cancelListener,
                context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
    }

    public static AlertDialog buildConfirmDialog(Context context, String title, String message,
                                                 OnClickListener cancelListener, OnClickListener okListener) {
        // Keeps the cancel-then-OK argument order of the overload it calls.
        return createConfirmDialog(context, title, message, cancelListener, okListener);
    }

    /**
     * OK (the listener) / Cancel.
     */
    public static AlertDialog createDialog(Context context, String title, String message, OnClickListener okListener) {
        // A null cancel listener makes Cancel only dismiss the dialog.
        return createConfirmDialog(context, title, message, null, okListener);
    }
}
