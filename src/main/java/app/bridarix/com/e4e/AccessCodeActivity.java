/*
 * Signs a user in with an access code and sends them on to registration. Pressing submit or the
 * keyboard's done action runs submitIfOnline, which calls login only when a network is available.
 * login trades the trimmed code for a token pair at the OAuth URL, then trades the refresh token
 * for an access token. It stores that token as "bearer <value>" in AppConstants.accessToken and
 * calls submitAccessCode, which posts the code to the authenticator; a reply with a non-blank name
 * and id opens RegisterActivity. The loading dialog opened in login is dismissed on every branch
 * of the two token callbacks and at the start of the final callback.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.LoadingDialog2;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import timber.log.Timber;

/**
 * Acts as its own text watcher and click listener, so setupViews must register this instance on
 * the input field and on the submit button.
 */
public class AccessCodeActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    @BindView(R.id.etAccessCode)
    EditText etAccessCode;

    @BindView(R.id.tvAccessCodeSchool)
    TextView tvAccessCodeSchool;

    @BindView(R.id.tvRequestAccessCode)
    TextView tvRequestAccessCode;

    @BindView(R.id.btnSubmitAccessCode)
    Button btnSubmit;

    /**
     * Set to this in onCreate and used as the context for the dialog, preferences, requests and
     * snackbars, so it must be set before login runs.
     */
    Activity activity;

    /**
     * Created anew on each login and dismissed by whichever callback ends the chain;
     * submitAccessCode assumes login has already created it.
     */
    LoadingDialog2 progressDialog;

    /**
     * Holds only the final authenticator request, which is the one onStop cancels; the two token
     * requests are not kept.
     */
    Future<JsonObject> pendingRequest;

    /**
     * Needs AppConstants.preferences and accessToken to have been set by login first. Saves the
     * trimmed code under "accessCode", then sends it with operationId 1 and the account id from
     * resources.
     */
    private void submitAccessCode() {
        AppConstants.preferences.edit().putString("accessCode", etAccessCode.getText().toString().trim()).apply();
        pendingRequest = Ion.with(AccessCodeActivity.this)
                .load("POST", AppConstants.authenticatorAuthUrl)
                .setHeader("Authorization", AppConstants.accessToken)
                .setBodyParameter("operationId", Integer.toString(1))
                .setBodyParameter("accessCode", etAccessCode.getText().toString().trim())
                .setBodyParameter("accountId", getString(R.string.accountID))
                .asJsonObject();
        pendingRequest.setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The dialog is closed before the reply is examined, so every outcome
                        // below leaves it hidden.
                        progressDialog.dismiss();
                        try {
                            if (result != null) {
                                Intent registerIntent = new Intent(AccessCodeActivity.this, RegisterActivity.class);
                                // Both name and id must be JSON primitives with non-blank text;
                                // anything else, including a missing key, counts as a wrong code.
                                if (result.get("name") instanceof JsonPrimitive && !StringUtils.isBlank(result.get("name").getAsString()) && result.get("id") instanceof JsonPrimitive && !StringUtils.isBlank(result.get("id").getAsString())) {
                                    try {
                                        // A missing relation makes get return null, so getAsString
                                        // throws, and a JSON null also throws. Both cases land in
                                        // the catch below and give STUDENT, as does blank text.
                                        if (!StringUtils.isBlank(result.get("relation").getAsString())) {
                                            registerIntent.putExtra("user", "PARENT");
                                        } else {
                                            registerIntent.putExtra("user", "STUDENT");
                                        }
                                    } catch (Exception ex) {
                                        registerIntent.putExtra("user", "STUDENT");
                                    }
                                    registerIntent.putExtra("name", result.get("name").getAsString());
                                    registerIntent.putExtra("id", result.get("id").getAsString());
                                    startActivity(registerIntent);
                                    // Finishing removes this screen, so going back from
                                    // registration does not return to code entry.
                                    finish();
                                } else {
                                    SnackbarUtils.showShortSnackbar("Wrong Access Code", activity);
                                }
                            } else if (e != null) {
                                if (e.getMessage() != null && e.getMessage().equals("unable to parse json")) {
                                    SnackbarUtils.showShortSnackbar("Wrong Access Code", activity);
                                } else {
                                    SnackbarUtils.showShortSnackbar(e.getMessage(), activity);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            SnackbarUtils.showShortSnackbar("Something went wrong", activity);
                        }
                    }
                });
    }

    public void submitIfOnline() {
        // When offline, the cannot_connect message is shown and neither the dialog nor any request
        // is started.
        if (NetworkUtils.isConnected(AccessCodeActivity.this)) {
            login();
        } else
            SnackbarUtils.showShortSnackbar(getResources().getString(R.string.cannot_connect), this);
    }

    public void login() {
        progressDialog = new LoadingDialog2(activity);
        progressDialog.show();
        // The preferences are reloaded before any request so that submitAccessCode can write the
        // code into them.
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        // The access code is used as both user name and password for the token request
        Ion.with(activity)
                .load(AppConstants.oauthTokenUrl)
                .setBodyParameter("grant_type", "password")
                .setBodyParameter("username", etAccessCode.getText().toString().trim())
                .setBodyParameter("password", etAccessCode.getText().toString().trim())
                .setBodyParameter("client_id", "my-trusted-client")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null) {
                    // The token reply must hold a refreshToken object with a value; otherwise the
                    // code is reported as invalid.
                    if (result.getAsJsonObject("refreshToken") != null && result.getAsJsonObject("refreshToken").get("value") != null) {
                        String refreshToken = result.getAsJsonObject("refreshToken").get("value").getAsString();
                        // Only the refresh token from the first reply is used; a second grant
                        // against the same URL yields the access token.
                        Ion.with(activity)
                                .load(AppConstants.oauthTokenUrl)
                                .setBodyParameter("grant_type", "refresh_token")
                                .setBodyParameter("refresh_token", refreshToken)
                                .setBodyParameter("client_id", "my-trusted-client")
                                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    if (result.get("value") != null) {
                                        // Stored with a "bearer " prefix because submitAccessCode
                                        // sends this string unchanged as the Authorization header.
                                        AppConstants.accessToken = "bearer " + result.get("value").getAsString();
                                        Timber.tag("Result").i("onCompleted: access token received");
                                        submitAccessCode();
                                    } else {
                                        progressDialog.dismiss();
                                        SnackbarUtils.showShortSnackbar(getString(R.string.invalid_access_code_err), activity);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    SnackbarUtils.showShortSnackbar(getString(R.string.invalid_access_code_err), activity);
                                }
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        SnackbarUtils.showShortSnackbar(getString(R.string.invalid_access_code_err), activity);
                    }
                } else {
                    progressDialog.dismiss();
                    SnackbarUtils.showShortSnackbar(getString(R.string.invalid_access_code_err), activity);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length is taken before trimming, so whitespace alone enables the button, even though
        // the code is then submitted trimmed to empty.
        if (etAccessCode.getText().length() > 0) {
            btnSubmit.setEnabled(true);
            btnSubmit.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    void setupViews() {
        // The school text is a format string filled in with the app name.
        tvAccessCodeSchool.setText(String.format(getString(R.string.tvAccessCodeSchool), getString(R.string.app_name)));
        btnSubmit.setOnClickListener(this);
        etAccessCode.addTextChangedListener(this);
        tvRequestAccessCode.setText(getString(R.string.tvRequestAccessCode));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitAccessCode:
                submitIfOnline();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_code);

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout, and before setupViews, which uses them.
        ButterKnife.bind(this);

        LocaleUtils.applyLocale(this);

        activity = this;

        ToolbarUtils.setupToolbar(this, getResources().getString(R.string.registration), getResources().getDrawable(R.drawable.actionbar_space_between_icon_and_title));

        setupViews();

        etAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for done still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) submitIfOnline();
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen cancels an authenticator request that is still in flight.
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
