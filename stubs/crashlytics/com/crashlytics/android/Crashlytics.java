// Stand-in for Fabric Crashlytics (com.crashlytics:crashlytics), which no registry serves:
// the static members the app calls, writing what they are given to the Android log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Nothing is kept for crash reports, unlike Crashlytics.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
