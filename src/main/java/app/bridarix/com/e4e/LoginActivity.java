/*
 * Signs a user in through a chain of three requests and then opens the main screen. attemptLogin
 * checks and normalizes the username; startTokenRefresh shows a loading dialog and trades username
 * and password for a refresh token, which is stored and traded for an access token, which is
 * stored and used to fetch the user's profile. Each step starts the next only from its success
 * callback, and the failure branches dismiss the dialog and show a message. The profile decides
 * whether a parent with several students or a single student signed in, and the result goes into
 * AppConstants and preferences before MainActivity replaces this task's screens.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.LoadingDialog2;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.user.StudentsList;
import app.bridarix.com.e4e.models.user.UserParent;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    @BindView(R.id.etUsername)
    EditText etUsername;

    @BindView(R.id.etPassword)
    EditText etPassword;

    @BindView(R.id.btnLogin)
    Button btnLogin;

    /**
     * Created anew for each attempt in startTokenRefresh; callbacks check it for null because
     * onDestroy clears it and a request can finish after the screen is gone.
     */
    LoadingDialog2 loadingDialog;

    /**
     * Normalized username of the current attempt, kept so fetchUserData and saveCredentials use
     * the same value the tokens were requested with.
     */
    private String username;

    /**
     * Set to this in onCreate; the callbacks use it for preferences and messages.
     */
    private Activity activity;


    /**
     * Second step: trades the refresh token for an access token and chains to fetchUserData. The
     * loading dialog stays open on success because fetchUserData dismisses it.
     */
    private void requestAccessToken(String refreshToken) {

        Call<Token> call = App.getAuthService().getAccessToken(refreshToken);
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {

                // Response came from cache?
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getAccessToken");
                }

                // Response came from server?
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getAccessToken");
                }

                if (response.isSuccessful()) {

                    Timber.i("getAccessToken success!");

                    if (response.body() != null) {
                        // The token must be stored before fetchUserData runs, because that call
                        // reads AppConstants.accessToken.
                        saveAccessToken(response.body().getValue());

                        fetchUserData();
                    }

                } else {

                    Timber.e("ERROR: getAccessToken, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    if (loadingDialog != null) loadingDialog.dismiss();
                    SnackbarUtils.showMessage("invalid login credentials", activity);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e("ERROR: getAccessToken, error mssg: " + (t != null ? t.getMessage() : ""));

                if (loadingDialog != null) loadingDialog.dismiss();

                SnackbarUtils.showMessage("invalid login credentials", activity);


            }
        });
    }

    /**
     * First step: asks for a refresh token with the raw credentials; on success the token is saved
     * and passed straight to requestAccessToken.
     */
    private void requestRefreshToken(final String username, final String password) {

        Call<Token> call = App.getAuthService().getRefreshToken(username, password);
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {

                // Response came from cache?
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getRefreshTokenByRetrofit");
                }

                // Response came from server?
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getRefreshTokenByRetrofit");
                }


                if (response.isSuccessful()) {
                    Timber.d("Nice");
                    Timber.i("getRefreshTokenByRetrofit success!");

                    if (response.body() != null) {
                        String refreshTokenValue = response.body().getRefreshToken().getValue();
                        saveRefreshToken(refreshTokenValue);
                        requestAccessToken(refreshTokenValue);

                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        SnackbarUtils.showMessage("invalid login credentials", activity);
                    }

                } else {
                    Timber.e("ERROR: getRefreshTokenByRetrofit, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    if (loadingDialog != null) loadingDialog.dismiss();
                    SnackbarUtils.showMessage("invalid login credentials", activity);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e("ERROR: getRefreshTokenByRetrofit, error mssg: " + (t != null ? t.getMessage() : ""));

                if (t != null) {
                    Timber.e(t);

                    if (loadingDialog != null) loadingDialog.dismiss();
                    SnackbarUtils.showMessage("invalid login credentials", activity);
                }
            }
        });
    }

    private void saveAccessToken(String accessTokenValue) {
        // The stored value already carries the "bearer " prefix, so fetchUserData passes
        // AppConstants.accessToken unchanged; it is kept both in memory and under "OAUTH" in
        // preferences.
        AppConstants.accessToken = "bearer " + accessTokenValue;
        AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConstants.accessToken).apply();
    }

    /**
     * Also points AppConstants.preferences at this activity's preferences, which fetchUserData
     * then writes to; commit writes synchronously, so the values are on disk before the main
     * screen opens.
     */
    private void saveCredentials() {
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        SharedPreferences.Editor editor = AppConstants.preferences.edit();
        editor.putString("username", username);
        editor.putString("password", etPassword.getText().toString().trim());
        editor.commit();
    }

    /**
     * Keeps the refresh token both in memory and in preferences under
     * AppConstants.refreshTokenKey.
     */
    private void saveRefreshToken(String refreshToken) {
        AppConstants.refreshTokenValue = refreshToken;
        AppUtils.getActivityPreferences(activity).edit().putString(AppConstants.refreshTokenKey, AppConstants.refreshTokenValue).apply();
    }

    private void openMainActivity() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP together with finishAffinity removes this screen and any below it in the task,
        // so pressing back on the main screen leaves the app instead of returning to login.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        finishAffinity();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            attemptLogin();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        LocaleUtils.applyLocale(this);


        activity = this;


        ToolbarUtils.setupToolbarWithIcon(this, this.getResources().getString(R.string.btnLogin),this.getResources().getDrawable(R.drawable.actionbar_space_between_icon_and_title));
        setupListeners();


    }

    void setupListeners() {
        etUsername.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        btnLogin.setOnClickListener(this);

        // Pressing Done in the password field submits just like the button; returning false still
        // lets the keyboard handle the action its usual way.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });
    }

    /**
     * Shared entry for the button and the Done key: validates the trimmed username, normalizes it,
     * and starts the request chain only when a network is available; otherwise only a message is
     * shown.
     */
    public void attemptLogin() {

        username = etUsername.getText().toString().trim();

        if (isValidUsername(username)) {

            username = normalizeUsername(username);

            if (NetworkUtils.isNetworkAvailable(this)) {
                startTokenRefresh();
            } else {
                SnackbarUtils.showMessage(activity.getResources().getString(R.string.cannot_connect), activity);
            }

        } else {
            SnackbarUtils.showMessage(activity.getResources().getString(R.string.invalid_username), activity);
        }
    }

    /**
     * The dialog opens before the first request so it covers the whole chain; the password is read
     * from its field again here and again in fetchUserData.
     */
    public void startTokenRefresh() {
        loadingDialog = new LoadingDialog2(activity);
        loadingDialog.show();
        requestRefreshToken(username, etPassword.getText().toString().trim());
    }

    /**
     * Last step: loads the profile with the credentials and the access token. The dialog is
     * dismissed as soon as any response arrives, before the body is parsed.
     */
    public void fetchUserData() {

        App.getAuthService().getUserData("0", username, etPassword.getText().toString().trim(), AppConstants.accessToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                // Response came from cache?
                if (response.raw().cacheResponse() != null) {
                    Timber.d("RESPONSE FROM CACHE: getUserData");
                }

                // Response came from server?
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: getUserData");
                }


                if (loadingDialog != null) {
                    loadingDialog.dismiss();

                }

                if (response.isSuccessful()) {
                    Timber.i("getUserData success!");
                    JsonObject root = response.body();

                    // saveCredentials must run first, because it sets AppConstants.preferences,
                    // which both branches below write to.
                    saveCredentials();
                    final Gson gson = new GsonBuilder().create();

                    // A "studentsList" array marks a parent account: its students become the list
                    // and the last one is selected. Otherwise the body is one student, stored as a
                    // one-item list, with parentId -1 recording that no parent is signed in.
                    if (root.getAsJsonArray("studentsList") != null) {
                        UserParent user = gson.fromJson(root, UserParent.class);
                        AppConstants.preferences.edit().putInt("parentId", user.getId()).putBoolean("UserParentType", true).putInt("UserParentID", user.getId()).putString("UserParentName", user.getName()).apply();
                        AppConstants.studentsList = user.getStudentsList();
                        AppConstants.selectedStudent = user.getStudentsList().get(user.getStudentsList().size() - 1);

                    } else {
                        StudentsList student = gson.fromJson(root, StudentsList.class);
                        AppConstants.preferences.edit().putInt("parentId", -1).apply();

                        AppConstants.studentsList = new ArrayList<>();
                        AppConstants.studentsList.add(student);

                        AppConstants.selectedStudent = student;
                    }

                    // The list and the selection are both persisted before the main screen opens.
                    AppUtils.saveStudentsList(AppConstants.studentsList);
                    AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                    openMainActivity();

                } else {
                    Timber.e("ERROR: getUserData, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));

                    SnackbarUtils.showMessage(activity.getResources().getString(R.string.wrong_user_pass), activity);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Timber.e("ERROR: getUserData, error mssg: " + (t != null ? t.getMessage() : ""));

                if (loadingDialog != null) loadingDialog.dismiss();

                SnackbarUtils.showMessage(activity.getResources().getString(R.string.wrong_user_pass), activity);


            }
        });
    }


    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;

        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so any edit in either re-checks them; the button is
        // enabled only while both hold something besides spaces.
        if (etUsername.getText().toString().trim().length() > 0 && etPassword.getText().toString().trim().length() > 0) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    boolean isValidUsername(final String username) {

        // a username containing '@' must split into exactly two parts with a non-empty id

        if (username.contains("@")) {

            final String[] substrings = username.trim().split("@");

            final boolean username_with_single_at = (substrings.length == 2);
            final boolean id_is_not_empty = substrings.length > 0 && (!substrings[0].trim().equals(""));

            if (username_with_single_at & id_is_not_empty) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // fix locale
        Locale current = getResources().getConfiguration().locale;
        // For Arabic the password text is aligned to the end of the field; other locales keep the
        // gravity set in the layout.
        if (current != null && current.getLanguage().equals("ar")) {
            // Arabic language

            if (etPassword != null)
                etPassword.setGravity(Gravity.END);
        }
    }

    /**
     * Runs only after isValidUsername passed, so any "@" has text after it and index 1 exists. A
     * name whose lowercased domain equals AppConstants.usernameDomain is returned as typed; any
     * other domain is lowercased and gets AppConstants.usernameWithAt appended after it; a bare
     * name gets that suffix with its case unchanged.
     */
    String normalizeUsername(final String username) {


        if (username.contains("@")) {

            final String domain = username.trim().split("@")[1];

            if (domain.toLowerCase().equals(AppConstants.usernameDomain)) {
                return username;
            } else {
                return username.toLowerCase() + AppConstants.usernameWithAt;
            }

        } else {

            return username + AppConstants.usernameWithAt;

        }

    }
}
