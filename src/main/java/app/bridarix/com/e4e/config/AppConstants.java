/*
 * Holds process-wide mutable state in static fields: endpoints, session tokens, the selected
 * student, lists loaded for the account, feature flags, fixed strings and map coordinates. Nothing
 * here is persisted, so every field returns to its initial value in a new process. The endpoint
 * fields stay null until setServerUrl runs. studentsList, customReports and tags start as empty
 * lists, while branchList, aboutUsList and selectedStudent start null, and readers must check for
 * that.
 */
package app.bridarix.com.e4e.config;

import android.content.SharedPreferences;

import app.bridarix.com.e4e.NewAboutUs.AboutUs;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.notification.Tag;
import app.bridarix.com.e4e.models.user.StudentsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State and settings shared by the whole app. The URL fields are set from the server base URL by
 * setServerUrl, which helper.App calls at start with R.string.server_url.
 */
public class AppConstants {

    // Server URLs
    public static String serverUrl;
    public static String oauthTokenUrl;
    public static String authenticatorAuthUrl;
    public static String permissionNoteAuthReceiverUrl;
    public static String uploadAuthUrl;
    public static String cameraUrl;
    public static String mobileAppUrl;

    // Session
    public static String accessToken;
    public static String macAddress;
    public static String refreshTokenValue;
    public static final String refreshTokenKey = "refreshToken";
    /**
     * Null until something assigns it; no code here opens it.
     */
    public static SharedPreferences preferences;
    public static final String preferenceName = "e4e_preferences";
    public static Object currentAccount;

    public static StudentsList selectedStudent;
    /**
     * Starts as an empty list rather than null, so it can be iterated before any students load.
     */
    public static List<StudentsList> studentsList = new ArrayList<>();

    // Account data
    public static List<CustomReport> customReports = new ArrayList<>();
    /**
     * Keyed by boxed Long, so a lookup must pass a Long; an Integer key never matches and get
     * returns null.
     */
    public static HashMap<Long, Integer> drawerItemIdsByReportId = new HashMap<>();
    public static List<Tag> tags = new ArrayList<>();
    public static List<Branch> branchList;
    public static List<AboutUs> aboutUsList;
    public static int branchCount;
    public static int pageIndex;

    // Screen and feature flags
    public static boolean isLoggedIn;
    public static boolean isBusTrackerVisible;
    public static boolean isDailyReportCommentsActivated;
    public static boolean isRequestCheckupActivated;
    public static boolean isRideChangesActivated;
    public static boolean isMainScreenVisible;
    public static boolean isChannelBookVisible;
    public static boolean isPermissionNotesVisible;
    public static boolean isMedicalCareVisible;
    public static boolean isRefreshing;
    public static boolean isChatVisible;
    public static boolean isCameraOpen;

    // Login names without a domain get this one
    public static final String usernameDomain = "e4e.example";
    /**
     * Built once from usernameDomain, giving the domain with a leading "@".
     */
    public static final String usernameWithAt = "@" + usernameDomain;

    // Sharing and files
    // Ends with "/", as some callers append a name directly; set by helper.App at start
    public static String downloadDirectory;
    public static final String sentByAppText = "Sent from the E4E app";
    public static final String imageMime = "image/*";
    public static final String textPlainMime = "text/plain";
    public static final String anyMime = "*/*";

    // Branches on the contact map: the first two are the school's main campus in Cairo and its
    // New Cairo branch.
    public static final double latitude = 30.044420;
    public static final double longitude = 31.235712;
    public static final double latitude2 = 30.030000;
    public static final double longitude2 = 31.470000;
    public static final double latitude3 = 52.537311;
    public static final double longitude3 = 13.434087;
    public static final double latitude4 = 52.489227;
    public static final double longitude4 = 13.352731;
    public static final double latitude5 = 52.545784;
    public static final double longitude5 = 13.366451;
    public static final double latitude6 = 52.551926;
    public static final double longitude6 = 13.383574;

    /**
     * url is the server base URL ending with "/".
     */
    public static void setServerUrl(String url) {
        // Each endpoint is the base with a path appended and no separator added. A base of "base/"
        // gives "base/oauth/token" and "base/api/cameras"; without the trailing slash the paths
        // would run into the base's last segment. uploadAuthUrl and mobileAppUrl end in "/", so an
        // appended name becomes a new path segment. Calling this again overwrites all seven
        // fields.
        serverUrl = url;
        oauthTokenUrl = url + "oauth/token";
        authenticatorAuthUrl = url + "api/authenticator";
        permissionNoteAuthReceiverUrl = url + "api/permission-note-receivers";
        uploadAuthUrl = url + "api/files/link/";
        cameraUrl = url + "api/cameras";
        mobileAppUrl = url + "api/mobile/";
    }
}
