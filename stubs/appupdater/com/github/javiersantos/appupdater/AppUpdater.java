// Stand-in for AppUpdater 2.7 (com.github.javiersantos:AppUpdater), which no registry serves.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Checks the store for a newer version. The stand-in store has none, so start() shows nothing, as
 * the library does then; only a test's own call to setStoreUpdate publishes one. With one, start()
 * shows the dialog with the title, content and buttons the app set: update opens the app's store
 * page, dismiss closes the dialog.
 */
public class AppUpdater {
    private static boolean storeHasUpdate;

    private final Context context;
    private Display display;
    private CharSequence title, content, update, dismiss, doNotShowAgain;
    private boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** Whether the stand-in store holds a newer version than the installed one. */
    public static void setStoreUpdate(boolean available) {
        storeHasUpdate = available;
    }

    /**
     * The source is ignored here; the library uses it to choose where to look for updates.
     */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(int title) {
        return setTitleOnUpdateAvailable(context.getString(title));
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(int content) {
        return setContentOnUpdateAvailable(context.getString(content));
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.content = content;
        return this;
    }

    public AppUpdater setButtonUpdate(int text) {
        return setButtonUpdate(context.getString(text));
    }

    public AppUpdater setButtonUpdate(String text) {
        update = text;
        return this;
    }

    public AppUpdater setButtonDismiss(int text) {
        return setButtonDismiss(context.getString(text));
    }

    public AppUpdater setButtonDismiss(String text) {
        dismiss = text;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        doNotShowAgain = text;
        return this;
    }

    public AppUpdater setCancelable(Boolean isCancelable) {
        cancelable = isCancelable;
        return this;
    }

    public void start() {
        // Any display other than DIALOG shows nothing here, while the library also shows a
        // Snackbar or a notification.
        if (!storeHasUpdate || display != Display.DIALOG) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(cancelable)
                .setPositiveButton(update, (d, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .setNegativeButton(dismiss, (d, which) -> d.dismiss());
        if (doNotShowAgain != null) dialog.setNeutralButton(doNotShowAgain, (d, which) -> d.dismiss());
        dialog.show();
    }
}
