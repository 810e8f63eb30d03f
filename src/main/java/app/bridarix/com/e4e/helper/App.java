/*
 * On process start, it plants the debug log tree, records the application context and the device
 * language, sets the server URL and the download folder, and opens the shared preferences. The
 * three service getters share one lazily built Retrofit. Each getter builds its interface on first
 * use and keeps it until resetServices clears all four references.
 */
package app.bridarix.com.e4e.helper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.bridarix.com.e4e.config.AppConstants;

import com.bridarix.ladybird.R;

import java.util.Locale;

import retrofit2.Retrofit;
import timber.log.Timber;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads the settings at start and builds the three Retrofit services, on OkHttp with Gson, from
 * AppConstants.serverUrl. resetServices drops them, so the next getter builds them again.
 */
public class App extends Application {

    /** Device language code at start; the default of the "lang" preference. */
    public static String language;
    /** Display name of the device language at start. */
    public static String selectedLanguage;

    private static Context appContext;
    /**
     * Shared by all three services, so a rebuilt set uses the same base URL and converter.
     */
    private static Retrofit retrofit;
    private static AppService service;
    private static AuthService authService;
    private static ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        appContext = getApplicationContext();
        language = Locale.getDefault().getLanguage();
        selectedLanguage = Locale.getDefault().getDisplayLanguage();
        AppConstants.setServerUrl(getString(R.string.server_url));
        // A folder under the public Downloads directory, ending with a slash so file names can be
        // appended directly.
        AppConstants.downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/E4E/";
        // Read before any screen sets it when a push message starts the process.
        AppConstants.preferences = getSharedPreferences(AppConstants.preferenceName, Context.MODE_PRIVATE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized like the getters, so a reset cannot interleave with a service being built.
     */
    public static synchronized void resetServices() {
        retrofit = null;
        service = null;
        authService = null;
        apiService = null;
    }

    /**
     * Not synchronized itself, but only called from the synchronized getters, which serialize its
     * lazy build. The base URL is read when the Retrofit is built, so a later change to
     * AppConstants.serverUrl takes effect only after resetServices.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.serverUrl)
                    // Answers reach the screens on the main thread on any host, as on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized AppService getService() {
        if (service == null) {
            service = getRetrofit().create(AppService.class);
        }
        return service;
    }

    public static synchronized AuthService getAuthService() {
        if (authService == null) {
            authService = getRetrofit().create(AuthService.class);
        }
        return authService;
    }

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }
}
