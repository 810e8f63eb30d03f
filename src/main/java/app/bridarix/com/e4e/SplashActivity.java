/*
 * Runs at app launch. It applies the saved language, records a Wi-Fi hardware address, loads the
 * stored student data and starts a branch fetch, then shows a seven-page intro pager. When a
 * student is selected, it runs a strict chain of asynchronous calls: authenticate gets a refresh
 * token from the stored username and password, refreshAccessToken trades it for an access token,
 * checkAccountValidity checks the student or parent account, fetchReports loads reports, and
 * fetchTags loads tags and waits for AccountFeatures before launching MainActivity. Every failure
 * dismisses the shared loading dialog, shows an error dialog whose RETRY restarts at authenticate,
 * and starts the update check. Results go into static AppConstants fields, and the stored Call
 * fields let onDestroy cancel requests still in flight.
 */
package app.bridarix.com.e4e;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.BranchData;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.LoadingDialog2;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.notification.Tag;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.FileUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import com.crashlytics.android.Crashlytics;
import com.bridarix.ladybird.R;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Each step of the login chain calls the next only from inside its own success callback, so steps
 * never overlap. The pager UI, built further down in onCreate, works independently of that chain.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Ordered list of intro page keys, filled in onCreate. It is static so the static
     * PlaceholderFragment can map its 1-based section number to a key, and its size also sets the
     * pager's page count through lastPageIndex.
     */
    public static ArrayList<String> pageKeys;
    /**
     * One dialog shared by every step of the chain. authenticate replaces it, refreshAccessToken
     * and checkAccountValidity create it only if it is null, and failure paths, onPause and
     * onDestroy dismiss it.
     */
    LoadingDialog2 progressDialog;
    private CoordinatorLayout mainContent;
    /**
     * Set to this in onCreate before authenticate runs, because the later callbacks, the RETRY
     * button and launchMainActivity read this field rather than a parameter.
     */
    private Activity activity;
    /**
     * True between onStop and onStart. showErrorDialog drops its message while this is set, so a
     * callback that arrives while the screen is hidden shows no dialog.
     */
    private boolean stopped = false;
    /**
     * Each pending request is kept in a field so onDestroy can cancel it. Requests started after a
     * field was already set overwrite it, so only the latest of each kind can be cancelled.
     */
    private Call<List<Tag>> tagsCall;
    private Call<List<CustomReport>> reportsCall;
    private Call<Token> accessTokenCall;
    private Call<Token> refreshTokenCall;
    private Call<Void> validityCall;
    /**
     * Non-null once showUpdateDialog has run. This makes the update check start at most once per
     * activity and tells MainActivity whether it already ran.
     */
    private AppUpdater updateManager;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the last intro page: 6 for the seven keys added in onCreate. The adapter count
     * (lastPageIndex + 1), the colour blending bounds and the next-button visibility all rely on
     * it.
     */
    private int lastPageIndex = 0;
    /**
     * Page the pager shows. onPageSelected keeps it in step with swipes, so the next and back
     * buttons step from the page actually shown.
     */
    private int currentPage = 0;
    private ImageButton nextButton;
    private ImageView backButton;


    /**
     * Final step of a successful chain. Finishing the splash after starting MainActivity keeps
     * Back from returning to it. A null activity does nothing, which happens only if the callback
     * fires before onCreate assigned the field.
     */
    private void launchMainActivity(Activity activity) {
        if (activity != null) {
            Intent intent = MainActivity.getStartIntent(activity);
            // True only when an update check was started earlier in this activity, for example
            // after a failed step followed by RETRY. On a clean first pass no step calls
            // showUpdateDialog, so the extra is false.
            intent.putExtra("checked_for_updates", updateManager != null);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Called on every failure path and on the no-student path. The null check makes repeat calls
     * from several failing callbacks do nothing after the first. The dialog cannot be cancelled,
     * and passing null removes the do-not-show-again button.
     */
    private void showUpdateDialog() {
        if (updateManager == null) {
            updateManager = new AppUpdater(this)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setDisplay(Display.DIALOG)
                    .setTitleOnUpdateAvailable(R.string.update_available)
                    .setContentOnUpdateAvailable(R.string.update_available_description_dialog)
                    .setButtonUpdate(R.string.update_btn_update)
                    .setButtonDismiss(R.string.update_btn_dismiss)
                    .setButtonDoNotShowAgain(null)
                    .setCancelable(false);
            // start() begins the store check. The dialog configured above is what the library
            // shows if it finds a newer version.
            updateManager.start();
        }
    }

    /**
     * Second step of the chain. It expects a token whose refresh token and value are non-null,
     * which authenticate checks before calling. On success it stores the bearer string and its
     * timestamp, then moves on to checkAccountValidity. Every failure shows the same literal
     * no-connection message.
     */
    private void refreshAccessToken(Token token, final Activity activity) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog2(activity);
        // authenticate has usually shown the dialog already. The isShowing check avoids a second
        // show() call on the same dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Kept in the field so onDestroy can cancel it if the activity dies before the response
        // arrives.
        accessTokenCall = App.getAuthService().getAccessToken(token.getRefreshToken().getValue());
        accessTokenCall.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // These two checks only log where the response came from. A cached response
                // revalidated with the server has both parts set, so both lines can be logged.
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getAccessToken");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getAccessToken");
                }
                if (response.isSuccessful()) {
                    Timber.i("Access token retrieved successfully!");
                    Token token = response.body();
                    // A successful HTTP response whose body has no token value is treated exactly
                    // like a failed request.
                    if (token.getValue() != null) {
                        // For example, a value of abc is stored as "bearer abc". fetchTags and
                        // checkAccountValidity pass this full string to the service, and it is
                        // also saved under OAUTH.
                        AppConstants.accessToken = "bearer " + token.getValue();
                        AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConstants.accessToken).apply();
                        // The storage time is recorded in epoch milliseconds next to the token.
                        AppUtils.getActivityPreferences(activity).edit().putLong("OAUTHStartDate", System.currentTimeMillis()).apply();
                        checkAccountValidity(activity);
                    } else {
                        Timber.e("ERROR: getAccessToken, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                        // The activity may already be finishing when the callback arrives; in that
                        // case onDestroy handles the dismissal.
                        if (!isFinishing())
                            progressDialog.dismiss();
                        // showErrorDialog also checks isFinishing and stopped, so this message can
                        // be dropped without showing.
                        showErrorDialog("No internet connection");
                        showUpdateDialog();
                    }
                } else {
                    if (!isFinishing())
                        progressDialog.dismiss();
                    showErrorDialog("No internet connection");
                    showUpdateDialog();
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e("ERROR: getAccessToken, error mssg: " + ((t != null) ? t.getMessage() : ""));
                if (!isFinishing())
                    progressDialog.dismiss();
                showErrorDialog("No internet connection");
                showUpdateDialog();
            }
        });
    }

    /**
     * Runs on every launch, logged in or not, alongside the auth chain. Nothing in this class
     * waits for it. Failures are only logged, and AppConstants keeps whatever branch data it held
     * before.
     */
    private void fetchBranches() {
        // The account id resource is passed as a string here, while fetchReports parses the same
        // resource into an Integer.
        Call<List<BranchData>> branchDataCall = App.getAuthService().getBranchesData(getString(R.string.accountID));
        branchDataCall.enqueue(new Callback<List<BranchData>>() {
            @Override
            public void onResponse(Call<List<BranchData>> call, Response<List<BranchData>> response) {
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getAccountData");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getAccountData");
                }
                if (response.isSuccessful()) {
                    Timber.i("Account data retrieved successfully!");
                    List<BranchData> branchesList = response.body();
                    // The first element alone supplies the about-us content. An empty list gives
                    // null, which leaves AppConstants.aboutUsList unchanged.
                    BranchData latestBranchData = branchesList.isEmpty() ? null : branchesList.get(0);
                    if (latestBranchData != null && latestBranchData.getAboutUs() != null){
                        AppConstants.aboutUsList=latestBranchData.getAboutUs();
                    }
                    // An empty list leaves branchCount and branchList unchanged. Any non-empty
                    // list replaces them completely, so a second response does not append
                    // duplicates.
                    if (branchesList.size()>0){
                        AppConstants.branchCount=branchesList.size();
                        AppConstants.branchList = new ArrayList<>();
                        for (int i = 0; i <branchesList.size() ; i++) {
                            BranchData branchData=branchesList.get(i);
                            // Each BranchData becomes a Branch with four copied fields: name,
                            // contact-us, images and about-us. The order follows the response
                            // list.
                            Branch branch=new Branch.BranchBuilder().withBranchName(branchData.getBranchName()).withContactUs(branchData.getContactUs()).withImages(branchData.getImages()).withAboutUs(branchData.getAboutUs()).build();
                            AppConstants.branchList.add(branch);
                        }
                    }
                } else {
                    Timber.e("Error: getAccountData, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                }
            }

            @Override
            public void onFailure(Call<List<BranchData>> call, Throwable t) {
                Timber.e("Error: getAccountData, error mssg: " + ((t != null) ? t.getMessage() : ""));
            }
        });
    }

    /**
     * Looks only at the interface named wlan0, compared without case. It stores its hardware
     * address in AppConstants.macAddress as colon-separated uppercase hex. A missing address, a
     * missing interface or any exception leaves the fixed fallback string instead.
     */
    private void readWifiMacAddress() {
        try {
            // getNetworkInterfaces can throw SocketException. The catch below absorbs that, and
            // control falls through to the fallback assignment.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    AppConstants.macAddress = "02:00:00:00:00:00";
                    return;
                } else {
                    StringBuilder buf = new StringBuilder();
                    // %02X on a Byte prints its unsigned value, so -1 becomes FF. Bytes
                    // 0x1A,0x2B,0x3C,0x4D,0x5E,0x6F build "1A:2B:3C:4D:5E:6F:" before the trailing
                    // colon is removed.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    // Removes the trailing colon. The length check keeps an empty address array
                    // from throwing and lets it produce an empty string.
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    AppConstants.macAddress = buf.toString();
                    return;
                }
            }
        } catch (Exception ex) {
        }
        // Reached when no interface is named wlan0 or when anything above threw.
        AppConstants.macAddress = "02:00:00:00:00:00";
    }

    /**
     * Fourth step of the chain. Integer.parseInt throws NumberFormatException if the account id
     * resource is not numeric. An HTTP error is only logged and the chain still continues to
     * fetchTags. Only a transport failure stops the chain here.
     */
    private void fetchReports() {
        Integer accountId = Integer.parseInt(getResources().getString(R.string.accountID));
        reportsCall = App.getAuthService().getReports(accountId);
        reportsCall.enqueue(new Callback<List<CustomReport>>() {
            @Override
            public void onResponse(Call<List<CustomReport>> call, Response<List<CustomReport>> response) {
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getReports");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getReports");
                }
                if (response.isSuccessful()) {
                    Timber.i("Reports retrieved successfully!");
                    // Replaces the previous report list with the response body.
                    AppConstants.customReports = response.body();
                    Timber.d(response.body().toString());
                } else {
                    Timber.e("ERROR: getReports, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                }
                // Called after both success and HTTP error, so the last step runs even without
                // fresh reports.
                fetchTags(SplashActivity.this);
            }

            @Override
            public void onFailure(Call<List<CustomReport>> call, Throwable t) {
                // A transport failure stops the chain: it starts the update check, dismisses the
                // dialog and offers RETRY through the no-internet message.
                showUpdateDialog();
                Timber.e("ERROR: getReports, error mssg: " + ((t != null) ? t.getMessage() : ""));
                if (!isFinishing())
                    progressDialog.dismiss();
                showErrorDialog(getString(R.string.no_internet));

            }
        });
    }

    /**
     * Final request of the chain. It needs AppConstants.selectedStudent for the branch id and the
     * bearer string that refreshAccessToken stored. Launching MainActivity depends only on the
     * AccountFeatures callback, which is registered after both a successful response and an HTTP
     * error, but never after a transport failure.
     */
    public void fetchTags(final Context context) {
        // Uses the app-level preferences, not the activity preferences used elsewhere in this
        // class, because the cached tag keys cleared on failure live there.
        final SharedPreferences appPrefs = AppUtils.getAppPreferences(context);
        tagsCall = App.getAuthService().getTags(AppConstants.selectedStudent.getBranchId(), AppConstants.accessToken);
        tagsCall.enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(final Call<List<Tag>> call, final Response<List<Tag>> response) {
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getTagsRetrofit");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getTagsRetrofit");
                }
                if (response.isSuccessful()) {
                    Timber.i("Tags retrieved successfully!");
                    // An empty list leaves any earlier AppConstants.tags in place rather than
                    // clearing it.
                    if (response.body().size() > 0) {
                        response.body().toString();
                        AppConstants.tags = response.body();
                    }
                    // The activity moves on only when the account features report back. A false
                    // result shows error 2000 with the update check, and the splash stays open.
                    AccountFeatures.registerListener(new AccountFeatures.IFeatureLoadListener() {
                        @Override
                        public void onFeatureLoaded(boolean isSuccess) {
                            if (isSuccess) {
                                // Uses the activity field assigned in onCreate, so the intent is
                                // built from the splash itself.
                                launchMainActivity(activity);
                            } else {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                SnackbarUtils.showShortSnackbar("Unable to get account info. Error: 2000", SplashActivity.this);
                                showUpdateDialog();
                            }
                        }
                    });
                } else {
                    Timber.e("ERROR: getTagsRetrofit, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                    if (!isFinishing())
                        progressDialog.dismiss();
                    // The error string resource is formatted with the code, and 1004 marks a tag
                    // request the server rejected. reportUserInfo and the Crashlytics keys attach
                    // context to later crash reports.
                    showErrorDialog(getResources().getString(R.string.error, "1004"));
                    AppUtils.reportUserInfo();
                    Crashlytics.setString("Response", response.toString());
                    Crashlytics.log("Code error 1004");
                    showUpdateDialog();
                    // Registered even after the tag error, so the app can still reach MainActivity
                    // if the features load, possibly with an error dialog still on screen.
                    AccountFeatures.registerListener(new AccountFeatures.IFeatureLoadListener() {
                        @Override
                        public void onFeatureLoaded(boolean isSuccess) {
                            if (isSuccess) {
                                launchMainActivity(activity);
                            } else {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                SnackbarUtils.showShortSnackbar("Unable to get account info. Error: 2000", SplashActivity.this);
                                showUpdateDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
                Timber.e("ERROR: getTagsRetrofit, error mssg: " + ((t != null) ? t.getMessage() : ""));
                // A null Throwable skips all handling, leaving the dialog up and no message shown.
                if (t != null) {
                    Timber.d(t);
                    // Putting null removes the SchoolTags key, and a zero timestamp resets the tag
                    // cache date, so no stale tag cache outlives a failed load.
                    appPrefs.edit().putString("SchoolTags", null).apply();
                    appPrefs.edit().putLong("tagsStartDate", 0L).apply();
                    if (!isFinishing())
                        progressDialog.dismiss();
                    showErrorDialog(getResources().getString(R.string.error, "1005"));
                    AppUtils.reportUserInfo();
                    Crashlytics.setString("Error", t.toString());
                    Crashlytics.log("Code error 1005");
                    showUpdateDialog();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled. OK only closes it and leaves the user on the pager. RETRY
     * reruns the whole chain from authenticate with a fresh loading dialog. Messages that arrive
     * while the activity is finishing or stopped are dropped.
     */
    public void showErrorDialog(String mssg) {
        if (!isFinishing() && !stopped) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(mssg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the stored credentials again, so a retry after a credentials
                            // problem repeats the same request.
                            authenticate(activity);
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create().show();
        }
    }

    /**
     * Opens LoginActivity on top of the splash without finishing it, so Back returns to the intro
     * pager.
     */
    public void Login(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Opens AccessCodeActivity the same way, leaving the splash on the back stack.
     */
    public void Register(View view) {
        startActivity(new Intent(this, AccessCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved lang preference defaults to App.language. The codes ar, en, de and fr each map
        // to a LocaleUtils setter, with fr using setAlternateLocale, and any other value leaves
        // the locale untouched. This runs before setContentView, so the layout inflates after the
        // locale is applied.
        if (AppUtils.getActivityPreferences(SplashActivity.this).getString("lang", App.language).equals("ar"))
            LocaleUtils.setArabicLocale(SplashActivity.this);
        else if (AppUtils.getActivityPreferences(SplashActivity.this).getString("lang", App.language).equals("en"))
            LocaleUtils.setEnglishLocale(SplashActivity.this);
        else if (AppUtils.getActivityPreferences(SplashActivity.this).getString("lang", App.language).equals("de"))
            LocaleUtils.setGermanLocale(SplashActivity.this);
        else if (AppUtils.getActivityPreferences(SplashActivity.this).getString("lang", App.language).equals("fr"))
            LocaleUtils.setAlternateLocale(SplashActivity.this);
        Timber.i("System language saved", "onCreate: " + App.language);
        Timber.i("App language", "onCreate: " + LocaleUtils.getAppLanguage(this));
        // Runs synchronously on the main thread before any request starts, so
        // AppConstants.macAddress is set before the chain runs.
        readWifiMacAddress();
        // Must be assigned before authenticate below, because its callbacks, RETRY and
        // launchMainActivity all read this field.
        activity = this;
        // These loads can set AppConstants.selectedStudent, which decides below whether the login
        // chain starts.
        AppUtils.loadCurrentStudent(this);
        AppUtils.loadStudentsList(this);
        // Without stored credentials the saved session is cleared
        if (TextUtils.isEmpty(AppUtils.getActivityPreferences(activity).getString("username", null)) || TextUtils.isEmpty(AppUtils.getActivityPreferences(activity).getString("password", null))) {
            // Missing username or password wipes the stored session and the in-memory student and
            // account. The selectedStudent check below then takes the logged-out branch.
            AppConstants.preferences.edit().clear().apply();
            AppConstants.selectedStudent = null;
            AppConstants.currentAccount = null;
        }
        fetchBranches();
        // Only a selected student starts the login chain. Otherwise the database is initialised,
        // the update check starts, and the user stays on the pager with the login and register
        // actions.
        if (AppConstants.selectedStudent != null) {
            AppUtils.reportUserInfo();
            // The language is read before the catch block clears the preferences, so it can be
            // written back and survive the reset.
            String lang = AppConstants.preferences.getString("lang", App.language);
            try {
                // The catch handles only exceptions thrown while setting up the requests. Failures
                // reported later through the async callbacks are handled there and never reach it.
                authenticate(activity);
            } catch (Exception e) {
                FileUtils.initDatabase(this);
                showUpdateDialog();
                AppConstants.preferences = AppUtils.getActivityPreferences(activity);
                AppConstants.preferences.edit().clear().apply();
                // The value -1 is written as the selected-student id after the preferences are
                // cleared.
                AppConstants.preferences.edit().putInt("LAST_SELECTED_STUDENT_ID", -1).apply();
                AppConstants.preferences.edit().putString("lang", lang).apply();
            }
        } else {
            FileUtils.initDatabase(this);
            showUpdateDialog();
        }

        setContentView(R.layout.activity_pager);
        ImageView logo = findViewById(R.id.background_one);
        ImageView logo2 = findViewById(R.id.background_two);
        // One animator drives two copies of the background. Over 40 seconds the progress falls
        // linearly from 1 to 0 and then restarts. With a width of 1000 and progress 0.25, logo
        // sits at 250 and logo2 at -750, so together they span -750 to 1250 and cover the 0–1000
        // screen.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(40000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                // The width is read on every frame because it is 0 until layout has run.
                final float width = logo.getWidth();
                final float translationX = width * progress;
                logo.setTranslationX(translationX);
                logo2.setTranslationX(translationX - width);
            }
        });
        // A failure to start the animation is caught and printed, so a static background never
        // blocks startup.
        try{
            animator.start();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        // The order here sets the page order, and each key must match a case in createPageView.
        // Adding or removing a key also changes the page count and the colour indexing below.
        pageKeys = new ArrayList<String>();
        pageKeys.add("Notification");
        pageKeys.add("CV");
        pageKeys.add("DR");
        pageKeys.add("Chat");
        pageKeys.add("FM");
        pageKeys.add("MC");
        pageKeys.add("BusTracker");
        lastPageIndex = pageKeys.size() - 1;

        // On Lollipop and later the layout draws behind a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        nextButton = findViewById(R.id.intro_btn_next);

        // The next button is shown only when there is more than one page. onPageSelected later
        // hides it on the last page.
        if (pageKeys.size() > 1)
            nextButton.setVisibility(View.VISIBLE);

        // On Lollipop and older the chevron is tinted white in code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            nextButton.setImageDrawable(AppUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_24dp), Color.WHITE));
        }

        // The view with the skip id acts as the back button. It starts in its layout state, and
        // onPageSelected hides it on the first page.
        backButton = (ImageButton) findViewById(R.id.intro_btn_skip);

        mainContent = findViewById(R.id.main_content);

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // Passing true draws pages in reverse order. position is the page's offset from the
        // centre: 0 is centred and -1 or 1 is one full page away. Only pages within one page of
        // the centre get the parallax shifts, and pages further away only have their alpha reset
        // to 1.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                final int pageWidth = page.getWidth();

                // Off-screen pages keep full alpha so they appear unfaded when swiped back in.
                if (position < -1) {
                    page.setAlpha(1);
                } else if (position <= 1) {
                    final View img1 = page.findViewById(R.id.img1);
                    final View img2 = page.findViewById(R.id.img2);
                    final View img3 = page.findViewById(R.id.img3);

                    final View img4 = page.findViewById(R.id.img4);
                    final View img5 = page.findViewById(R.id.img5);
                    final View img6 = page.findViewById(R.id.img6);

                    // The page's root id picks the speed set. Every layout that matches must
                    // contain img1 to img6, or the lookups above return null. A root id that
                    // matches none of the seven is left untouched.
                    if (page.getId() == R.id.mainOne) {
                        // Each image moves by a fraction of the page width times position. With a
                        // width of 1080 and a position of 0.5, img1 moves 540 and img6 moves 90,
                        // so layers slide at different speeds. An integer width divided by an
                        // integer rounds down, while the 1.5f divisors keep the fraction.
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 2 * position);
                        img3.setTranslationX(pageWidth / 2 * position);
                        img4.setTranslationX(pageWidth / 4 * position);
                        img5.setTranslationX(pageWidth / 5 * position);
                        img6.setTranslationX(pageWidth / 6 * position);
                    } else if (page.getId() == R.id.mainTwo) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 1 * position);
                        img3.setTranslationX(pageWidth / 1.5f * position);
                        img4.setTranslationX(pageWidth / 1.5f * position);
                        img5.setTranslationX(pageWidth / 2 * position);
                        img6.setTranslationX(pageWidth / 2 * position);
                    } else if (page.getId() == R.id.mainThree) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 1 * position);
                        img3.setTranslationX(pageWidth / 2 * position);
                        img4.setTranslationX(pageWidth / 2 * position);
                        img5.setTranslationX(pageWidth / 3 * position);
                        img6.setTranslationX(pageWidth / 3 * position);
                    } else if (page.getId() == R.id.mainFour) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 1 * position);
                        img3.setTranslationX(pageWidth / 2 * position);
                        img4.setTranslationX(pageWidth / 2 * position);
                        img5.setTranslationX(pageWidth / 5 * position);
                        img6.setTranslationX(pageWidth / 6 * position);
                    } else if (page.getId() == R.id.mainFive) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 2 * position);
                        img3.setTranslationX(pageWidth / 3 * position);
                        // On this page and the next two, img4 moves vertically by a quarter of the
                        // page width times position, while the other images move horizontally.
                        img4.setTranslationY(pageWidth / 4 * position);
                        img5.setTranslationX(pageWidth / 5 * position);
                        img6.setTranslationX(pageWidth / 6 * position);

                    } else if (page.getId() == R.id.mainSix) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 2 * position);
                        img3.setTranslationX(pageWidth / 3 * position);
                        img4.setTranslationY(pageWidth / 4 * position);
                        img5.setTranslationX(pageWidth / 5 * position);
                        img6.setTranslationX(pageWidth / 6 * position);

                    } else if (page.getId() == R.id.mainSeven) {
                        img1.setTranslationX(pageWidth * position);
                        img2.setTranslationX(pageWidth / 2 * position);
                        img3.setTranslationX(pageWidth / 3 * position);
                        img4.setTranslationY(pageWidth / 4 * position);
                        img5.setTranslationX(pageWidth / 5 * position);
                        img6.setTranslationX(pageWidth / 6 * position);
                    }
                } else {
                    page.setAlpha(1);
                }
            }
        });

        CircleIndicator indicator = findViewById(R.id.indicator);
        // The circle indicator follows the pager, with one dot per adapter page.
        indicator.setViewPager(viewPager);

        // currentPage is still 0 here, so the pager opens on the first page.
        viewPager.setCurrentItem(currentPage);

        final int page1Color = ContextCompat.getColor(this, R.color.splash1);
        final int page2Color = ContextCompat.getColor(this, R.color.splash2);
        final int page3Color = ContextCompat.getColor(this, R.color.splash3);
        final int page4Color = ContextCompat.getColor(this, R.color.splash4);
        final int page5Color = ContextCompat.getColor(this, R.color.splash5);
        final int page6Color = ContextCompat.getColor(this, R.color.splash6);
        final int page7Color = ContextCompat.getColor(this, R.color.splash7);
        // Indexed by page position. The array must have at least lastPageIndex + 1 entries (7), or
        // onPageScrolled reads past its end.
        final int[] colors = new int[]{page1Color, page2Color, page3Color, page4Color, page5Color, page6Color, page7Color};
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int nextPosition;
                if (position != lastPageIndex) {
                    nextPosition = position + 1;
                } else {
                    nextPosition = position;
                }
                // ArgbEvaluator returns an Integer boxed as Object, so it has to be unboxed before
                // the colour is set.
                int nextColor = ((Integer) evaluator.evaluate(positionOffset, colors[position], colors[nextPosition])).intValue();
                viewPager.setBackgroundColor(nextColor);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes, so the buttons step from the page
                // actually shown.
                currentPage = position;
                switch (position) {
                    case 0:
                        viewPager.setBackgroundColor(page1Color);
                        break;
                    case 1:
                        viewPager.setBackgroundColor(page2Color);
                        break;
                    case 2:
                        viewPager.setBackgroundColor(page3Color);
                        break;
                    case 3:
                        viewPager.setBackgroundColor(page4Color);
                        break;
                    case 4:
                        viewPager.setBackgroundColor(page5Color);
                        break;
                    case 5:
                        viewPager.setBackgroundColor(page6Color);
                        break;
                    case 6:
                        viewPager.setBackgroundColor(page7Color);
                        break;
                }
                // The next button is hidden on the last page and the back button on the first, so
                // the button handlers never step past either end.
                nextButton.setVisibility((position == lastPageIndex) ? View.GONE : View.VISIBLE);
                backButton.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter moves first and the pager follows with a smooth scroll.
                // onPageSelected then confirms the same value.
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                viewPager.setCurrentItem(currentPage, true);
            }
        });
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework needs this empty constructor to recreate the fragment. Any data it needs
         * comes through the arguments bundle.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The 1-based section number goes into the arguments bundle, so it survives when the
            // framework recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Section numbers are 1-based, so pageNum 3 reads pageKeys.get(2), which is "DR". This
            // relies on the static pageKeys list having been filled by onCreate.
            int pageNum = getArguments().getInt(ARG_SECTION_NUMBER);
            String pageKey = pageKeys.get(pageNum - 1);
            return createPageView(pageKey, inflater, container);
        }

        /**
         * Each key inflates its own fragment_pagerN layout, and both labels are filled from that
         * key's string resources. An empty string leaves the layout's own text in place. A key
         * with no case returns null.
         */
        private View createPageView(String pageKey, LayoutInflater inflater, ViewGroup container) {
            View rootView = null;
            switch (pageKey) {
                case "Notification":
                    rootView = inflater.inflate(R.layout.fragment_pager1, container, false);
                    String title = getResources().getString(R.string.splash_title_Notification);
                    String description = getResources().getString(R.string.splash_description_Notification);
                    if(title.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(title);
                    }
                    if(description.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(description);
                    }
                    break;

                case "CV":
                    rootView = inflater.inflate(R.layout.fragment_pager2, container, false);
                    String titleCV = getResources().getString(R.string.splash_title_CV);
                    String descriptionCV = getResources().getString(R.string.splash_description_CV);
                    if(titleCV.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleCV);
                    }

                    if(descriptionCV.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionCV);
                    }
                    break;

                case "DR":
                    rootView = inflater.inflate(R.layout.fragment_pager3, container, false);
                    String titleDR = getResources().getString(R.string.splash_title_DR);
                    String descriptionDR = getResources().getString(R.string.splash_description_DR);
                    if(titleDR.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleDR);
                    }

                    if(descriptionDR.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionDR);
                    }
                break;

                case "Chat":
                    rootView = inflater.inflate(R.layout.fragment_pager4, container, false);
                    String titleChat = getResources().getString(R.string.splash_title_Chat);
                    String descriptionChat = getResources().getString(R.string.splash_description_Chat);
                    if(titleChat.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleChat);
                    }

                    if(descriptionChat.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionChat);
                    }
                break;


                case "FM":
                    rootView = inflater.inflate(R.layout.fragment_pager5, container, false);
                    String titleFM = getResources().getString(R.string.splash_title_FM);
                    String descriptionFM = getResources().getString(R.string.splash_description_FM);
                    if(titleFM.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleFM);
                    }

                    if(descriptionFM.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionFM);
                    }
                break;

                case "MC":
                    rootView = inflater.inflate(R.layout.fragment_pager6, container, false);
                    String titleMC = getResources().getString(R.string.splash_title_MC);
                    String descriptionMC = getResources().getString(R.string.splash_description_MC);
                    if (titleMC.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleMC);
                    }

                    if (descriptionMC.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionMC);
                    }
                break;

                case "BusTracker":
                    rootView = inflater.inflate(R.layout.fragment_pager7, container, false);
                    String titleBT = getResources().getString(R.string.splash_title_BT);
                    String descriptionBT = getResources().getString(R.string.splash_description_BT);
                    if(titleBT.length() > 0) {
                        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                        textView.setText(titleBT);
                    }

                    if(descriptionBT.length() > 0) {
                        TextView textView2 = (TextView) rootView.findViewById(R.id.section2_label);
                        textView2.setText(descriptionBT);
                    }
                    break;
            }

            return rootView;
        }
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter keeps each created fragment in the manager, so swiping back reuses
         * fragments instead of rebuilding them.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Converts the 0-based pager position into the 1-based section number that
            // onCreateView later subtracts one from.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Follows the pageKeys size set in onCreate: 7 pages for 7 keys.
            return lastPageIndex + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a fixed label for positions 0 to 5 and null for any other position.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
                case 4:
                    return "SECTION 5";
                case 5:
                    return "SECTION 6";
            }
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before teardown keeps the dialog from outliving its window. Each request is
        // then cancelled and its field cleared, and a cancelled request reports through onFailure,
        // where the isFinishing checks stop dialogs from appearing.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (accessTokenCall != null) {
            accessTokenCall.cancel();
            accessTokenCall = null;
        }
        if (refreshTokenCall != null) {
            refreshTokenCall.cancel();
            refreshTokenCall = null;
        }
        if (reportsCall != null) {
            reportsCall.cancel();
            reportsCall = null;
        }
        if (validityCall != null) {
            validityCall.cancel();
            validityCall = null;
        }
        if (tagsCall != null) {
            tagsCall.cancel();
            tagsCall = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // A dialog dismissed here is not shown again on resume. It reappears only if a later step
        // calls show().
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every return to the foreground, so error dialogs can appear again.
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after the superclass call. From here until onStart, showErrorDialog drops its
        // messages.
        stopped = true;
    }

    public void takeATour(View view) {
        // Opens TakeATourActivity on top of the splash, which stays on the back stack.
        Intent goToTakeATour = new Intent(this, TakeATourActivity.class);
        startActivity(goToTakeATour);
    }

    /**
     * Third step of the chain. On success it saves the valid flag and calls fetchReports. An error
     * whose body contains "Invalid" shows the inactive-account message, and other errors show the
     * server-error message. A host-lookup failure can still continue if an earlier check
     * succeeded.
     */
    public void checkAccountValidity(final Activity activity) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog2(activity);
        if (!progressDialog.isShowing())
            progressDialog.show();

        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        final String type;
        final String id;
        // The value -1 means no parent id was saved, so the check falls back to the selected
        // student. A saved parent id takes priority over the student.
        int parentId = AppConstants.preferences.getInt("parentId", -1);

        if (parentId == -1) {//checking for student
            type = "student";
            // Needs AppConstants.selectedStudent to be non-null. onCreate only starts the chain
            // when it is.
            id = String.valueOf(AppConstants.selectedStudent.getId());
        } else {//checking for parent
            type = "parent";
            id = String.valueOf(parentId);
        }

        // This request goes through App.getService, while the other requests in this class use
        // App.getAuthService.
        validityCall = App.getService().checkValidity(type, id, AppConstants.accessToken);

        validityCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: checkValidity");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: checkValidity");
                }

                if (response.isSuccessful()) {
                    // Saved so a later launch with a failed host lookup can skip this check and
                    // continue offline.
                    AppUtils.getActivityPreferences(activity).edit().putBoolean("valid", true).apply();
                    fetchReports();
                } else {
                    showUpdateDialog();
                    Timber.e("ERROR: checkValidity, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                    if (!isFinishing())
                        progressDialog.dismiss();
                    String errorMssg = null;
                    if (response.errorBody() != null) {
                        try {
                            // string() reads the error body, which can be read only once, so the
                            // text is captured in a local before the checks below.
                            errorMssg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Matching is by substring of the server's text, so any error body
                        // containing "Invalid" counts as a deactivated account.
                        if (errorMssg != null && errorMssg.contains("Invalid")) {
                            AppUtils.logError(
                                    new Exception("Account Deactivated"),
                                    "errorMssg:" + errorMssg,
                                    "type:" + type,
                                    "id:" + id,
                                    "oth:[redacted]"
                            );
                            showErrorDialog(getString(R.string.inactive_deleted_account_error_mssg));
                        } else {
                            showErrorDialog(getString(R.string.internal_server_error));
                        }
                    } else {
                        showErrorDialog(getString(R.string.internal_server_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showUpdateDialog();
                Timber.e("ERROR: checkValidity, error mssg: " + ((t != null) ? t.getMessage() : ""));
                if (!isFinishing())
                    progressDialog.dismiss();
                // A failure whose message contains "Invalid" is handled like the
                // deactivated-account response above.
                if (t != null && t.getMessage() != null && t.getMessage().contains("Invalid")) {
                    AppUtils.logError(
                            t,
                            "thrawblererrormessage:" + t.getMessage(),
                            "type:" + type,
                            "id:" + id,
                            "oth:[redacted]"
                    );
                    showErrorDialog(getString(R.string.inactive_deleted_account_error_mssg));
                } else if (t != null && t.getMessage() != null && t.getMessage().contains("No address associated with hostname")) {
                    if (AppUtils.getActivityPreferences(activity).getBoolean("valid", false)) {
                        fetchReports();
                    } else {
                        showErrorDialog(getString(R.string.no_internet));
                    }
                } else {
                    showErrorDialog(getString(R.string.internal_server_error));
                }
            }
        });
    }

    // Requests a refresh token with the stored credentials
    public void authenticate(final Activity activity) {
        // First step of the chain, also rerun by RETRY. Every call creates a new loading dialog in
        // the field, and later steps reuse it. The credentials come from the activity preferences,
        // and missing values are sent as empty strings.
        progressDialog = new LoadingDialog2(activity);
        progressDialog.show();
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        refreshTokenCall = App.getAuthService().getRefreshToken(
                AppConstants.preferences.getString("username", ""),
                AppConstants.preferences.getString("password", "")
        );
        refreshTokenCall.enqueue(new Callback<Token>() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getAccessToken");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getAccessToken");
                }
                if (response.isSuccessful()) {
                    Timber.i("Access token retrieved successfully!");
                    Token token = response.body();
                    // Both the refresh token object and its value are checked because
                    // refreshAccessToken reads getRefreshToken().getValue() directly. A successful
                    // response missing either one stops the chain with error 1001.
                    if (token.getRefreshToken() != null && token.getRefreshToken().getValue() != null) {
                        refreshAccessToken(token, activity);
                    } else {
                        if (!isFinishing())
                            progressDialog.dismiss();
                        showErrorDialog(getResources().getString(R.string.error, "1001"));
                        AppUtils.reportUserInfo();
                        Crashlytics.setString("Response", response.toString());
                        Crashlytics.log("Code error 1001");
                    }
                } else {
                    Timber.e("ERROR: getAccessToken, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                    if (!isFinishing())
                        progressDialog.dismiss();
                    // The code 1002 marks a credentials request the server rejected, 1001 a
                    // success with no usable token, and 1003 below a failed transport.
                    showErrorDialog(getResources().getString(R.string.error, "1002"));
                    AppUtils.reportUserInfo();
                    Crashlytics.setString("Response", response.errorBody().toString());
                    Crashlytics.log("Code error 1002");
                    showUpdateDialog();
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e("ERROR: getAccessToken, error mssg: " + ((t != null) ? t.getMessage() : ""));
                if (!isFinishing())
                    progressDialog.dismiss();
                showErrorDialog(getResources().getString(R.string.error, "1003"));
                AppUtils.reportUserInfo();
                // Unlike the other onFailure handlers here, this one reads t without a null check.
                Crashlytics.setString("Error", t.toString());
                Crashlytics.log("Code error 1003");
                showUpdateDialog();
            }
        });
    }
}
