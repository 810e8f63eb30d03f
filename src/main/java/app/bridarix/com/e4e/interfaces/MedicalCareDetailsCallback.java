/*
 * Lets code open an entry by view id and title resource, with a LoadingView to show progress and,
 * in one variant, a Bundle of arguments.
 */
package app.bridarix.com.e4e.interfaces;

import android.os.Bundle;

/**
 * Opens one medical-care entry in the details screen.
 */
public interface MedicalCareDetailsCallback {

    void showEntry(int viewId, int titleResourceId, LoadingView loadingHandler, Bundle args);

    void showEntryWithoutArguments(int viewId, int titleResourceId, LoadingView loadingHandler);
}
