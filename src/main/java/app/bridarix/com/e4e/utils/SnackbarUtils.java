/*
 * Shows styled Material snackbars. Each method creates one, stores it in the single static field,
 * sets white message text, the primary-color action and the same dark background, then shows it.
 * Only the last snackbar created is kept, so dismissSnackbar and dismiss close only that one. show
 * and showMessage are aliases of showShortSnackbar.
 */
package app.bridarix.com.e4e.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bridarix.ladybird.R;
import com.google.android.material.snackbar.Snackbar;

@SuppressLint({"RtlHardcoded", "ResourceAsColor"})
public class SnackbarUtils {
	
	// Overwritten by every show method, so earlier snackbars can no longer be reached from here.
	private static Snackbar snackbar;
	@SuppressWarnings("unused")
        public static void dismissSnackbar() {
            // Does nothing until a snackbar has been shown at least once.
            if (snackbar != null)
                snackbar.dismiss();
        }
	
	// Show a simple snackbar with a title and action button
	@SuppressWarnings("SameParameterValue")
        public static void showActionSnackbar(View view, String title, String actionTitle, OnClickListener clickListener, @NonNull Activity activity) {
		//LENGTH_INDEFINITE
		snackbar = Snackbar.make(view, title, Snackbar.LENGTH_INDEFINITE).setAction(actionTitle, clickListener);
		// Indefinite length, so the bar stays until its action or dismissSnackbar closes it. It is
		// attached to the given view instead of the content root.
		View sbView = snackbar.getView();
		// With a null actionTitle, the action and message keep their default colors and only the
		// background is set.
		if(actionTitle != null){
			snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
			TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
		}
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	public static void showIndefiniteSnackbar(String title, Activity activity) {
		// Anchored on the activity's content view. The OK action has an empty listener, so tapping
		// it does nothing beyond the snackbar's own dismissal.
		snackbar = Snackbar.make(activity.findViewById(android.R.id.content), title, Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.ok), new OnClickListener() {@Override public void onClick(View view) {}});
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
    	View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	@SuppressWarnings("SameParameterValue")
        public static void showIndefiniteActionSnackbar(String title, String actionTitle, OnClickListener clickListener, Activity activity) {
		View sbView;
		// Same as showActionSnackbar, but anchored on the activity's content view instead of a
		// given view.
		snackbar = Snackbar.make(activity.findViewById(android.R.id.content), title, Snackbar.LENGTH_INDEFINITE).setAction(actionTitle, clickListener);
		sbView = snackbar.getView();
		if(actionTitle != null){
			snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
			TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
		}
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	@SuppressWarnings("SameParameterValue")
        public static void showShortOkSnackbar(View view, String title, Activity activity) {
		// Shown with LENGTH_LONG on the given view, with a do-nothing OK action.
		snackbar = Snackbar.make(view, title, Snackbar.LENGTH_LONG).setAction(activity.getResources().getString(R.string.ok), new OnClickListener() {@Override public void onClick(View view) {}});
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
    	View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	public static void showShortSnackbar(String title, Activity activity) {
		// Long duration on the content root with a no-op OK action. The show and showMessage
		// aliases end here.
		snackbar = Snackbar.make(activity.findViewById(android.R.id.content), title, Snackbar.LENGTH_LONG).setAction(activity.getResources().getString(R.string.ok), new OnClickListener() {@Override public void onClick(View view) {}});
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
    	View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	public static void showShortSnackbarOnView(String title, Activity activity, View view) {
		// Same as showShortSnackbar, but anchored on the given view.
		snackbar = Snackbar.make(view, title, Snackbar.LENGTH_LONG).setAction(activity.getResources().getString(R.string.ok), new OnClickListener() {@Override public void onClick(View view) {}});
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
    	View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	@SuppressWarnings("SameParameterValue")
        public static void showShortActionSnackbar(String title, Activity activity, String actionTitle, OnClickListener clickListener) {
		// Colors are applied whatever actionTitle is, unlike showIndefiniteActionSnackbar, which
		// skips them when it is null.
		snackbar = Snackbar.make(activity.findViewById(android.R.id.content), title, Snackbar.LENGTH_LONG).setAction(actionTitle, clickListener);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
		View sbView = snackbar.getView(); 
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	public static void showPlainSnackbar(String title, Activity activity) {
		// No action is set, so the action color below has no button to apply to.
		snackbar = Snackbar.make(activity.findViewById(android.R.id.content), title, Snackbar.LENGTH_LONG);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
    	View sbView = snackbar.getView();
		TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		sbView.setBackgroundColor(Color.parseColor("#323232"));
		snackbar.show();
	}

	public static void show(String title, Activity activity) {
		showShortSnackbar(title, activity);
	}

	public static void showMessage(String title, Activity activity) {
		showShortSnackbar(title, activity);
	}

	public static void dismiss() {
		// Closes only the snackbar most recently created by this class.
		dismissSnackbar();
	}
}
