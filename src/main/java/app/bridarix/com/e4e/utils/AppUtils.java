/*
 * Static helpers for an Android app: they attach user and screen details to Crashlytics reports,
 * persist the student list and the current student as JSON in the shared preferences, and load
 * them into AppConstants fields. They also toggle and size views, format schedule, date and
 * address strings, and upload the FCM token to the server. Several methods share the static
 * AppConstants.preferences field. The two load methods and sendFcmToken assign it, while
 * saveStudentsList, saveCurrentStudent and selectStudent read it, so one of the assigning methods
 * must run before any of the readers. selectStudent also needs AppConstants.studentsList to be
 * filled, usually by loadStudentsList.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.medicalCare.Instruction;
import app.bridarix.com.e4e.models.medicalCare.MedicationSchedule;
import app.bridarix.com.e4e.models.user.StudentsList;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {

    /**
     * Holds the next id that nextId hands out; it starts at 1 and stays within 1..0x00FFFFFF.
     */
    private static final AtomicInteger sequence = new AtomicInteger(1);


    /**
     * Crash details are set only when a student is selected, and the language is read from the
     * "lang" preference, which falls back to App.language. Each custom entry is split on ':'; for
     * "screen:Home", the key is "screen" and the value is "Home". For "a:b:c", only "a" maps to
     * "b", and entries without a colon are skipped.
     */
    public static void reportUserInfo(String... custom) {
        if (AppConstants.selectedStudent != null) {
            if (AppConstants.selectedStudent.getId() != null)
                Crashlytics.setUserIdentifier(AppConstants.selectedStudent.getId().toString());

            if (AppConstants.selectedStudent.getUsername() != null)
                Crashlytics.setUserName(AppConstants.selectedStudent.getUsername());

            String lng = "";
            if (AppConstants.preferences != null) {
                lng = AppConstants.preferences.getString("lang", App.language);

            } else {
                // Without loaded preferences, App.language is used unless it is empty, in which
                // case the device locale language is used.
                lng = !TextUtils.isEmpty(App.language) ? App.language : Locale.getDefault().getLanguage();
            }
            Crashlytics.setString("Language", lng);
        }
        if (custom != null) {
            for (String value : custom) {
                String[] keyValue = value.split(":");
                if (keyValue.length > 1)
                    Crashlytics.setString(keyValue[0], keyValue[1]);
            }
        }
    }

    public static class SdkVersion{
        /**
         * Checks for API level 23 or later.
         */
        public static boolean isMarshmallowOrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }



    /**
     * Before API 12 the size is the row bytes times the height; for example, 400 bytes per row ×
     * 50 rows = 20000 bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getByteCount();

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Callers must use the returned drawable, because the tint is applied to the wrapper. SRC_IN
     * keeps the drawable's alpha shape and replaces its colors with the given color.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    /**
     * Copies the data in 1024-byte chunks until read reports no more bytes, and closes both
     * streams in the finally block, even when a read or write throws.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] data = new byte[1024];//basically a buffer
        int length;

        try {
            while ((length = is.read(data)) > 0) {//read the data into buffer

                //write the data from the buffer to the Output Stream
                os.write(data, 0, length);
            }
        } finally {
            //close the stream and release the System resources
            is.close();
            os.close();
        }
    }


    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello". An
     * empty string makes substring(0, 1) throw, so str must hold at least one character.
     */
    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * Returns an empty string for an unknown type or for empty data. The list elements must match
     * the type: MedicationSchedule for types 1 and 2, and Instruction for type 3, or the casts
     * fail.
     */
    public static String formatSchedule(ArrayList<?> data, String separator, int type) {

        // type
        // 1- Days
        // 2- Time
        // 3- Instructions

        String result = "";

        switch (type) {

            case 1:
                // Only the first schedule entry is read, Sunday through Thursday only, and the
                // items are always joined with ", " whatever the separator. With Sunday and
                // Tuesday set, the result is "Sun, Tues".
                if (data.size() > 0) {
                    MedicationSchedule medicationSchedule = (MedicationSchedule) data.get(0);

                    if (medicationSchedule.getSunday())
                        result = result.concat("Sun");

                    if (medicationSchedule.getMonday()) {
                        if (result.length() == 0) {
                            result = result.concat("Mon");
                        } else
                            result = result.concat(", Mon");
                    }

                    if (medicationSchedule.getTuesday()) {
                        if (result.length() == 0) {
                            result = result.concat("Tues");
                        } else
                            result = result.concat(", Tues");
                    }

                    if (medicationSchedule.getWednesday()) {
                        if (result.length() == 0) {
                            result = result.concat("Wed");
                        } else
                            result = result.concat(", Wed");
                    }

                    if (medicationSchedule.getThursday()) {
                        if (result.length() == 0) {
                            result = result.concat("Thurs");
                        } else
                            result = result.concat(", Thurs");
                    }
                }
                break;


            case 2:
                // Keeps the first five characters of each time, so "08:30:00" becomes "08:30";
                // every time must be at least five characters long. The single-item branch gives
                // the same result the loop would.
                if (data.size() == 1) {
                    MedicationSchedule medicationSchedule = (MedicationSchedule) data.get(0);
                    String time = medicationSchedule.getTime();
                    time = time.substring(0, 5);
                    result = result.concat(time);
                } else {
                    // The separator goes after every item except the last; for ["08:00", "20:00"]
                    // with " - ", the result is "08:00 - 20:00".
                    for (int i = 0; i < data.size(); i++) {
                        if (i == data.size() - 1) {
                            MedicationSchedule medicationSchedule = (MedicationSchedule) data.get(i);
                            String time = medicationSchedule.getTime();
                            time = time.substring(0, 5);
                            result = result.concat(time);
                        } else {
                            MedicationSchedule medicationSchedule = (MedicationSchedule) data.get(i);
                            String time = medicationSchedule.getTime();
                            time = time.substring(0, 5);
                            result = result.concat(time + separator);
                        }
                    }
                }

                break;

            case 3:

                if (data.size() == 1) {
                    Instruction instruction = (Instruction) data.get(0);
                    result = result.concat(instruction.getName());

                } else {
                    // Instruction names are joined the same way as times, with no separator after
                    // the last name.
                    for (int i = 0; i < data.size(); i++) {
                        if (i == data.size() - 1) {
                            Instruction instruction = (Instruction) data.get(i);
                            result = result.concat(instruction.getName());
                        } else {
                            Instruction instruction = (Instruction) data.get(i);
                            result = result.concat(instruction.getName() + separator);
                        }
                    }
                }


                break;
        }


        return result;
    }

    public static String joinItems(ArrayList<?> data, String separator, int type) {
        // Passes every argument on to formatSchedule unchanged.
        return formatSchedule(data, separator, type);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        // GONE also removes the view from layout, so its space collapses.
        view.setVisibility(View.GONE);
    }

    /**
     * Records the open screen with the user info for crash reports.
     */
    public static void setupActivity(Activity activity) {
        // The entry has the form "screen:<simple class name>", so reportUserInfo stores it under
        // the key "screen".
        reportUserInfo("screen:" + activity.getClass().getSimpleName());
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the text as a plain-text clip under a fixed label, then shows a short
        // confirmation toast.
        ClipData clip = ClipData.newPlainText("Copied Text ", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * This utility method disables all children of the argument views (rootView)
     */
    public static void disableViews(ViewGroup rootView) {
        // The root group is disabled too, not only its children, and nested groups are handled by
        // recursion, so every view at any depth is disabled.
        rootView.setEnabled(false);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);

            if (view instanceof ViewGroup) {
                disableViews((ViewGroup) view);
            } else {
                view.setEnabled(false);
            }
        }
    }

    public static void dismissDialog(ProgressDialog dialog) {
        try {
            // Dismisses only a dialog that is non-null and still showing; any exception thrown
            // while dismissing is swallowed.
            if ((null != dialog) && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (final Exception ignored) {
            // failures while dismissing are ignored
        }
    }

    public static int dpToPixels(final int dp, final Context context) {
        // Scales by the screen density and truncates; 10 dp at density 2.625 gives 26.25, which
        // becomes 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * This utility method enables all children of the argument views (rootView)
     */
    public static void enableViews(ViewGroup rootView) {
        // Mirrors disableViews: the root and every nested view at any depth are enabled.
        rootView.setEnabled(true);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View view = rootView.getChildAt(i);

            if (view instanceof ViewGroup) {
                enableViews((ViewGroup) view);
            } else {
                view.setEnabled(true);
            }
        }
    }

    /**
     * A lock-free counter. Each pass reads the current value and tries a compareAndSet to its
     * successor; if another thread changed the value in between, the CAS fails and the loop
     * retries. The value returned is the one that was read, so ids go 1, 2, 3 and so on. When the
     * value is 0x00FFFFFF, that value is returned and the counter is set back to 1.
     */
    public static int nextId() {
        for (; ; ) {
            final int result = sequence.get();
            // handle wraparound
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (sequence.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void loadStudentsList(Context context) {
        // Assigns the shared preferences field, which the save methods depend on.
        AppConstants.preferences = getAppPreferences(context);
        Gson gson = new Gson();
        String json = AppConstants.preferences.getString("studentsList", null);
        // Gson returns null when no list is stored, and in that case the current
        // AppConstants.studentsList is kept.
        StudentsList[] studentsLists = gson.fromJson(json, StudentsList[].class);


        if (studentsLists != null) {
            AppConstants.studentsList = new ArrayList<>(Arrays.asList(studentsLists));

        }
    }

    public static SharedPreferences getActivityPreferences(Activity activity) {
        return activity.getSharedPreferences(AppConstants.preferenceName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(AppConstants.preferenceName, Context.MODE_PRIVATE);
    }

    public static void loadCurrentStudent(Context context) {
        AppConstants.preferences = getAppPreferences(context);
        Gson gson = new Gson();
        String json = AppConstants.preferences.getString("currentStudent", null);
        // Sets selectedStudent to null when no current student is stored, and the methods that
        // dereference selectedStudent then fail.
        AppConstants.selectedStudent = gson.fromJson(json, StudentsList.class);
    }

    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        // Uses the default locale and time zone: an abbreviated month name, then the day, then a
        // comma with no space before the four-digit year.
        SimpleDateFormat dd = new SimpleDateFormat("MMM dd,yyyy");
        return dd.format(date);
    }

    public static String getMacAddress(Context context) {
        // On API 23 and later, the MAC address is built from the "wlan0" network interface. It is
        // an empty string when that interface is missing, has no hardware address, or enumeration
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface nif : all) {
                    if (!nif.getName()
                            .equalsIgnoreCase("wlan0"))
                        continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Writes each byte as two uppercase hex digits followed by a colon, and
                        // the trailing colon is then removed; the bytes {0x0A, 0xFF} become
                        // "0A:FF".
                        mac.append(String.format("%02X:", b));
                    }

                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to get Mac address");
            }
            return "";
        } else {
            // On older versions, the address is taken from the current Wi-Fi connection info.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            return wInfo.getMacAddress();
        }
    }

    public static int convertDpToPx(Context context, int dp) {
        // Converts through TypedValue's dip conversion using the display metrics, and the int cast
        // truncates the result like dpToPixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void refreshMediaStore(final Activity activity, String fileName) {

        File file = new File(fileName);
        try {
            // The scan is requested only after writeFile returns; if it throws IOException, the
            // stack trace is printed and no scan happens.
            FileHelper.writeFile(activity, file);
            // The scan runs asynchronously, and the listener only logs the scanned path and the
            // URI returned for it.
            MediaScannerConnection.scanFile(activity, new String[]{fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Timber.tag("ExternalStorage").d("Scanned " + path + ":");
                    Timber.tag("ExternalStorage").d("-> uri=" + uri);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * AppConstants.selectedStudent must be non-null, since its branch id and id are read without
     * checks. The request is sent asynchronously, and the "is_fcm_token_sent" flag is written only
     * later, in a callback.
     */
    public static void sendFcmToken(final Context context, String gcmRegKey) {

        JsonObject jsonObject = new JsonObject();

        AppConstants.preferences = AppUtils.getAppPreferences(context);

        jsonObject.addProperty("branchId", AppConstants.selectedStudent.getBranchId());

        // A parentId of -1 means none is stored, and the student id is then sent instead;
        // otherwise only the stored parentId identifies the sender.
        if (AppConstants.preferences.getInt("parentId", -1) == -1)
            jsonObject.addProperty("studentId", AppConstants.selectedStudent.getId());
        else
            jsonObject.addProperty("parentId", AppConstants.preferences.getInt("parentId", -1));


        jsonObject.addProperty("gcmRegKey", gcmRegKey);
        jsonObject.addProperty("macAddress", AppConstants.macAddress);

        App.getService().sendFcmTokenToServer(AppConstants.accessToken, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.w(t, "Sending Fcm is failed ");
                logError(t);
                setFcmTokenSent(context, false);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only HTTP 201 counts as success; any other code, 200 included, marks the token
                // as not sent.
                if (response.code() == 201) {
                    Timber.d("Sending Fcm token is successful: " + response);
                    setFcmTokenSent(context, true);
                } else {
                    Timber.d("Sending Fcm token is Failed: " + response);
                    logError(new Exception("Sending Fcm token is Failed"), "response:" + response.toString());
                    setFcmTokenSent(context, false);
                }
            }
        });
    }

    public static void saveStudentsList(List<StudentsList> list) {
        // When no preferences are loaded yet, the list is not saved and no error is raised.
        if (AppConstants.preferences != null) {
            SharedPreferences.Editor editor = AppConstants.preferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(list);


            editor.putString("studentsList", json);
            editor.apply();
        }
    }

    public static void selectStudent(long userId, Context context) {
        // Each student id is compared as an int with userId. The first match is saved as the
        // current student and then read back, so AppConstants.selectedStudent becomes a freshly
        // deserialized copy. When nothing matches, the selection stays the same.
        for (int i = 0; i < AppConstants.studentsList.size(); i++) {
            if (AppConstants.studentsList.get(i).getId().intValue() == userId) {
                saveCurrentStudent(AppConstants.studentsList.get(i));
                // apply updates the in-memory preferences at once, so reading them back right away
                // sees the student just saved.
                loadCurrentStudent(context);
                break;
            }
        }
    }

    public static void saveCurrentStudent(StudentsList studentsList) {
        // AppConstants.preferences must already be assigned, unlike saveStudentsList, which checks
        // for null.
        SharedPreferences.Editor editor = AppConstants.preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(studentsList);
        editor.putString("currentStudent", json);
        editor.apply();
    }

    private static void setFcmTokenSent(Context context, boolean isSent) {
        final SharedPreferences prefs = getAppPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Stored asynchronously with apply; it records whether the last upload succeeded.
        editor.putBoolean("is_fcm_token_sent", isSent);
        editor.apply();
    }

    public static void saveRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getAppPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // A new registration id resets the sent flag to false, marking the new token as not yet
        // uploaded.
        editor.putBoolean("is_fcm_token_sent", false);
        editor.apply();

    }

    public static String removePrefixUpToStar(String url) {
        // Removes everything up to and including the last '*', so "a*b*c" becomes "c". With no
        // '*', the index is -1 and the prefix is empty, so the string comes back unchanged.
        int lastStarIndex = url.lastIndexOf("*");
        String prefixToRemove = url.substring(0, lastStarIndex + 1);
        // replace removes every occurrence of the prefix, not just the one at the start.
        return url.replace(prefixToRemove, "");
    }

    public static void logError(Throwable throwable, String... details) {
    }

}
