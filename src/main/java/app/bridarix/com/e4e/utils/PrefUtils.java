/*
 * Thin wrappers that MainActivity calls to restore its session state from preferences, delegating
 * to AppUtils. init must run before any code reads AppConstants.preferences, because init is what
 * assigns that static field.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;

/**
 * Start-up of the stored session for MainActivity. The student and preference helpers are in
 * AppUtils, which opens the same file (AppConstants.preferenceName).
 */
public class PrefUtils {

    public static void init() {
        // Uses the application context, so the stored reference holds no activity.
        AppConstants.preferences = AppUtils.getAppPreferences(App.getAppContext());
    }

    /**
     * Loads the stored selected student.
     */
    public static void prepare(Activity activity) {
        AppUtils.loadCurrentStudent(activity);
    }

    /**
     * Loads the stored students list (AppConstants.students shows the same list).
     */
    public static void configure(Activity activity) {
        AppUtils.loadStudentsList(activity);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Returns the platform's default preferences file, opened separately from the
        // AppConstants.preferenceName file used by AppUtils.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
