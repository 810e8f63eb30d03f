/*
 * Collects a new account's name, username, password, email, mobile number and, when the
 * bus-tracker feature is on, a picked address, then posts them to the authenticator URL. Text
 * watchers keep the register button enabled only while five of the fields are non-empty. The
 * button and the Done key on the mobile field both run validateAndRegister, which checks each
 * field in a fixed order and then calls startRegistration. startRegistration shows a loading
 * dialog that the request callback later dismisses. On success the returned parent or single
 * student is stored in AppConstants and saved, and the app restarts at SplashActivity.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.LoadingDialog;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.PlacePickerLauncher;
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
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.regex.Pattern;

import com.google.android.libraries.places.widget.Autocomplete;

/**
 * Serves as its own TextWatcher and click listener, so onTextChanged and onClick each handle
 * several views at once.
 */
public class RegisterActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    /**
     * Prefilled from the name extra and sent trimmed as the name parameter; it has no text
     * watcher.
     */
    @BindView(R.id.etName)
    EditText etStudentName;
    @BindView(R.id.etUsername)
    EditText etStudentUsername;

    @BindView(R.id.etPassword)
    EditText etPassword;

    @BindView(R.id.etConfirmPassword)
    EditText etConfirmPassword;

    @BindView(R.id.etEmail)
    EditText etEmail;

    @BindView(R.id.etMobileNumber)
    EditText etMobileNumber;

    @BindView(R.id.etAddress)
    EditText etAddress;

    @BindView(R.id.input_layout_etAddress)
    TextInputLayout etAddressLayout;

    @BindView(R.id.btnRegister)
    Button btnRegister;

    @BindView(R.id.select_address)
    ImageButton btnSelectAddress;

    /**
     * Read from the "user" extra; the exact, case-sensitive value "PARENT" picks the request that
     * also sends type and accessCode.
     */
    private String userType;
    private String studentName;
    /**
     * Sent as the id body parameter; it is an empty string when the extra is missing.
     */
    private String studentId;

    /**
     * Set by validateAndRegister to the trimmed, normalized username; the request and both success
     * handlers read this field, not the text box.
     */
    private String username;

    /**
     * Stays null until a place is picked; when addressEnabled is set, a null or empty value blocks
     * registration.
     */
    private String address;

    /**
     * String form of the picked place's longitude, null until a place is picked.
     */
    private String longitude;

    /**
     * String form of the picked place's latitude, null until a place is picked.
     */
    private String latitude;

    private Activity activity;
    /**
     * A new dialog is created for each attempt in startRegistration, and either request callback
     * dismisses it first.
     */
    LoadingDialog progressDialog;

    /**
     * Holds the most recently started request so onStop can cancel it.
     */
    Future<Response<JsonObject>> pendingRequest;

    /**
     * Mirrors the bus-tracker flag and decides both whether the address field is shown and whether
     * an address is required.
     */
    private Boolean addressEnabled = false;

    /**
     * Must run after ButterKnife.bind, because it dereferences the bound views; the name and
     * address fields get no text watcher, so they never affect the button state.
     */
    void setupListeners(){
        etStudentUsername.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etMobileNumber.addTextChangedListener(this);
        btnSelectAddress.setOnClickListener(this);

        // Focusing the address field hides the keyboard and opens the picker instead, so the
        // address is only ever set from a picked place.
        etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing; only gaining focus opens the picker.
                if (!hasFocus) return;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                openAddressPicker();
            }
        });

        btnRegister.setOnClickListener(this);

        // Pressing Done on the last field submits the same way as the register button.
        etMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndRegister();
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return false;
            }
        });

    }

    /**
     * Uses request code 1, which onActivityResult matches; any failure while building or starting
     * the intent is only printed, and the address stays unset.
     */
    public void openAddressPicker() {
        try {
            Intent intent = PlacePickerLauncher.getIntent(RegisterActivity.this);
            startActivityForResult(intent, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the current field texts with operationId 2 and the saved username, address and
     * coordinates. Only the PARENT branch adds type and accessCode, and the two branches handle
     * the response almost the same way. It must be called after progressDialog exists, because
     * both callbacks dismiss it.
     */
    public void submitRegistration(String type){

        // Reloads the preferences into the shared AppConstants field before reading accessCode,
        // which is null if it was never stored.
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        String accessCode = AppConstants.preferences.getString("accessCode",null);

        if(type.equals("PARENT")) {
            pendingRequest =  Ion.with(RegisterActivity.this)
                    .load(AppConstants.authenticatorAuthUrl)
                    .setHeader("Authorization", AppConstants.accessToken)
                    .setBodyParameter("operationId", Integer.toString(2))
                    .setBodyParameter("id", studentId)
                    .setBodyParameter("name", etStudentName.getText().toString().trim())
                    .setBodyParameter("username", username)
                    .setBodyParameter("address", address)
                    .setBodyParameter("latitude", latitude)
                    .setBodyParameter("longitude", longitude)
                    .setBodyParameter("email", etEmail.getText().toString().trim())
                    .setBodyParameter("password", etPassword.getText().toString().trim())
                    .setBodyParameter("telephone", etMobileNumber.getText().toString().trim())
                    .setBodyParameter("type", type)
                    .setBodyParameter("type", type)
                    .setBodyParameter("type", type)
                    .setBodyParameter("accessCode", accessCode)
                    .asJsonObject()
                    .withResponse();
            // Runs when the request finishes. A null result with an exception only dismisses the
            // dialog and shows nothing else.
            pendingRequest.setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            progressDialog.dismiss();
                            // Success means the response parsed to a JSON object, and the
                            // credentials are saved before the response shape is examined.
                            if(result != null&&result.getResult() != null) {
                                AppConstants.preferences.edit().putString("username", username).apply();
                                AppConstants.preferences.edit().putString("password", etPassword.getText().toString().trim()).apply();


                                Gson gson = new GsonBuilder().create();
                                // A studentsList array marks a parent account; without one, the
                                // body is read as a single student.
                                if (result.getResult().getAsJsonArray("studentsList") != null) {
                                    UserParent parent = gson.fromJson(result.getResult(), UserParent.class);
                                    AppConstants.preferences.edit().putInt("parentId", parent.getId()).putBoolean("UserParentType", true).putInt("UserParentID", parent.getId()).putString("UserParentName", parent.getName()).apply();
                                    // With a null or empty list, the studentsList and
                                    // selectedStudent held before are left as they were and are
                                    // saved again below.
                                    if (parent.getStudentsList() != null && parent.getStudentsList().size() != 0) {
                                        AppConstants.studentsList = parent.getStudentsList();
                                        // The last student in the list becomes the selected one;
                                        // for example, with three students it is index 2.
                                        AppConstants.selectedStudent = parent.getStudentsList().get(parent.getStudentsList().size() - 1);
                                    }
                                } else {
                                    // A single student becomes a one-element list and also the
                                    // selected student.
                                    StudentsList child = gson.fromJson(result.getResult(), StudentsList.class);
                                    if (child != null) {
                                        AppConstants.studentsList = new ArrayList<>();
                                        AppConstants.studentsList.add(child);
                                        AppConstants.selectedStudent = child;
                                    }

                                }

                                // Credentials and the resolved students are persisted before the
                                // restart, so SplashActivity can read them.
                                AppUtils.getActivityPreferences(activity).edit().putString("username", username).apply();
                                AppUtils.getActivityPreferences(activity).edit().putString("password", etPassword.getText().toString().trim()).apply();
                                AppUtils.saveStudentsList(AppConstants.studentsList);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);
                                // Restarts at SplashActivity and finishes every activity in this
                                // task, so Back cannot return to the form.
                                Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finishAffinity();
                            } else {
                                // A response without a JSON body shows the server's err header if
                                // it has one, otherwise the generic error string.
                                if(result != null && result.getResult() == null){
                                    String message = result.getHeaders().getHeaders().getMultiMap().getString("err");
                                    if(message != null){
                                        SnackbarUtils.showShortSnackbar(message,activity);
                                    }else{
                                        SnackbarUtils.showShortSnackbar(getString(R.string.error, ""),activity);
                                    }
                                }
                            }
                        }
                    });
        }else{
            // The same request as above, without the type and accessCode parameters.
            pendingRequest = Ion.with(RegisterActivity.this)
                    .load(AppConstants.authenticatorAuthUrl)
                    .setHeader("Authorization", AppConstants.accessToken)
                    .setBodyParameter("operationId", Integer.toString(2))
                    .setBodyParameter("id", studentId)
                    .setBodyParameter("name", etStudentName.getText().toString().trim())
                    .setBodyParameter("username", username)
                    .setBodyParameter("address", address)
                    .setBodyParameter("latitude", latitude)
                    .setBodyParameter("longitude", longitude)
                    .setBodyParameter("email", etEmail.getText().toString().trim())
                    .setBodyParameter("password", etPassword.getText().toString().trim())
                    .setBodyParameter("telephone", etMobileNumber.getText().toString().trim())
                    .asJsonObject()
                    .withResponse();
            pendingRequest.setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            progressDialog.dismiss();
                            // With no response at all, only the dialog is dismissed.
                            if (result == null)
                                return;

                            if(result.getResult() != null) {

                                Gson gson =  new GsonBuilder().create();
                                // Parent and single-student responses are handled exactly as in
                                // the PARENT branch.
                                if (result.getResult().getAsJsonArray("studentsList") != null) {
                                    UserParent parent = gson.fromJson(result.getResult(), UserParent.class);
                                    AppConstants.preferences.edit().putInt("parentId", parent.getId()).putBoolean("UserParentType", true).putInt("UserParentID", parent.getId()).putString("UserParentName", parent.getName()).apply();
                                    if (parent.getStudentsList() != null && parent.getStudentsList().size() != 0) {
                                        AppConstants.studentsList = parent.getStudentsList();
                                        AppConstants.selectedStudent = parent.getStudentsList().get(parent.getStudentsList().size() - 1);
                                    }
                                } else {
                                    StudentsList child = gson.fromJson(result.getResult(), StudentsList.class);
                                    if (child != null) {
                                        AppConstants.studentsList = new ArrayList<>();
                                        AppConstants.studentsList.add(child);
                                        AppConstants.selectedStudent = child;
                                    }
                                }

                                AppUtils.getActivityPreferences(activity).edit().putString("username", username).apply();
                                AppUtils.getActivityPreferences(activity).edit().putString("password", etPassword.getText().toString().trim()).apply();
                                AppUtils.saveStudentsList(AppConstants.studentsList);
                                AppUtils.saveCurrentStudent(AppConstants.selectedStudent);

                                Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finishAffinity();

                            }else{
                                // A response without a JSON body shows the err header if present,
                                // otherwise the generic error.
                                String message = result.getHeaders().getHeaders().getMultiMap().getString("err");
                                if(message!=null)
                                SnackbarUtils.showShortSnackbar(message, activity);
                                else
                                    SnackbarUtils.showShortSnackbar(getString(R.string.error, ""),activity);
                            }
                        }
                    });
        }
    }

    boolean isValidEmail(String email){
        boolean valid = true;
        if(email.contains("@")) {
            String arr[] = email.trim().split("@");
            if (arr.length != 2 || arr[0].trim().equals(""))
                valid = false;
        }
        return valid;
    }

    // Appends the login domain suffix unless the username already uses it
    String normalizeEmail(String email){
        // Relies on isValidEmail having passed, so a split on @ has exactly two parts and arr[1]
        // exists. A second part matching usernameDomain keeps the input as typed. Any other domain
        // is lowercased as a whole and still gets usernameWithAt appended, so "Ab@x" becomes
        // "ab@x" followed by the suffix. Input without @ keeps its case.
        if(email.contains("@")){
            String arr[] = email.trim().split("@");
            if(arr[1].toLowerCase().equals(AppConstants.usernameDomain)){
                return email;
            }else{
                return email.toLowerCase()+AppConstants.usernameWithAt;
            }
        }else{
            return email + AppConstants.usernameWithAt;
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons, which are told apart by view id.
        if(v.getId() == R.id.btnRegister){
            validateAndRegister();
        }else if(v.getId() == R.id.select_address) {
            // Hides the keyboard before the picker covers the screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            openAddressPicker();
        }
    }

    /**
     * The dialog has to exist before submitRegistration runs, because its callbacks dismiss it.
     */
    void startRegistration(){
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();

        submitRegistration(userType);

    }


    /**
     * Runs the checks in a fixed order and reports only the first failure, each with its own
     * snackbar: username shape, password match, password length, email pattern, mobile length, no
     * spaces in username, required address, then connectivity.
     */
    public void validateAndRegister(){
        // Kept in the field so the request and the success handler use the same normalized value.
        username = etStudentUsername.getText().toString().trim();

        if(isValidEmail(username)){
            username = normalizeEmail(username);
            // Both passwords are trimmed before they are compared, so leading and trailing spaces
            // are ignored.
            if(   etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
                // More than 7 characters, so 8 is the minimum length.
                if(etPassword.getText().toString().trim().toCharArray().length > 7) {
                    if(   Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").
                    matcher(etEmail.getText().toString().trim()).matches()) {
                        // The trimmed number must be 8 to 15 characters long; its characters
                        // themselves are not checked here.
                        if(   etMobileNumber.getText().toString().trim().toCharArray().length >=8 &&
                                etMobileNumber.getText().toString().trim().toCharArray().length <=15 ) {
                            // Checked after normalizing, so a space anywhere in the typed username
                            // fails.
                            if(!username.contains(" ")){
                                // A missing address sets an error on the layout instead of showing
                                // a snackbar.
                                if (addressEnabled && (address == null || address.isEmpty())) {
                                    etAddressLayout.setError(getString(R.string.mc_required));
                                } else if(NetworkUtils.isConnected(this)) {
                                    startRegistration();
                                }else{
                                    SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.cannot_connect),activity);
                                }
                            }
                            else{
                                SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.username_without_spaces),activity);
                            }
                        } else {
                            SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.invalid_mobile),activity);
                        }
                    } else {
                        SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.invalid_email),activity);
                    }
                } else {
                    SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.invalid_password),activity);
                }
            }  else{
                SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.password_mismatch),activity);
            }
        } else {
            SnackbarUtils.showShortSnackbar(activity.getResources().getString(R.string.invalid_username),activity);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and binding come before setupListeners, which needs the bound views.
        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);

        LocaleUtils.applyLocale(this);

        ToolbarUtils.setupToolbar(this,getResources().getString(R.string.registration));

        setupListeners();

        // Assigned after the listeners are wired, which is fine because they only read activity
        // when they fire later.
        activity = this;

        // Starts from whatever features are already loaded; the listener below updates it.
        addressEnabled = AccountFeatures.getInstance().getBusTrackerActivated();
        // Missing keys among name, id and user fall back to empty strings.
        studentName = getIntent().getExtras().getString("name","");
        studentId = getIntent().getExtras().getString("id","");
        userType = getIntent().getExtras().getString("user","");

        etStudentName.setText(studentName);

        if(addressEnabled)
            etAddressLayout.setVisibility(View.VISIBLE);
        else
            etAddressLayout.setVisibility(View.GONE);

        // Nothing has loaded the account's features before a registration: loaded here with the
        // access-code token, they decide whether the address is asked for.
        AccountFeatures.registerListener(isSuccess -> {
            // Every time the features load, the flag is read again and the address field is shown
            // or hidden to match, whatever isSuccess reports.
            addressEnabled = AccountFeatures.getInstance().getBusTrackerActivated();
            etAddressLayout.setVisibility(addressEnabled ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 1 with RESULT_OK is handled; a cancelled pick keeps the
        // previous address and coordinates.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (place != null) {
                    etAddress.setText(place.getAddress());
                    // The coordinates are stored as strings because they are sent as body
                    // parameters.
                    latitude = String.valueOf(place.getLatLng().latitude);
                    longitude = String.valueOf(place.getLatLng().longitude);
                    // An empty place address is replaced by the coordinates; for example, latitude
                    // 24.7 and longitude 46.6 give "24.7, 46.6".
                    if (place.getAddress().length() == 0) {
                        address = latitude + ", " + longitude;
                    } else {
                        address = place.getAddress().toString();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In Arabic the password fields are aligned to the end; nothing resets this alignment for
        // other languages.
        if(LocaleUtils.getLanguage(this).equals("ar")){
            etPassword.setGravity(Gravity.END);
            etConfirmPassword.setGravity(Gravity.END);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the last request when the screen stops, and nothing resends it on return, so the
        // user has to submit again.
        if(pendingRequest!=null)
            pendingRequest.cancel(true);
    }

    /**
     * Not used; the method is required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change in any of the five watched fields and rechecks all of them, so
        // whitespace-only text counts as empty.
        if( etStudentUsername.getText().toString().trim().length() > 0  &&
                etPassword.getText().toString().trim().length() > 0 &&
                etConfirmPassword.getText().toString().trim().length() > 0 &&
                etEmail.getText().toString().trim().length() > 0 &&
                etMobileNumber.getText().toString().trim().length() > 0){
            btnRegister.setEnabled(true);
            // White text marks the enabled state and gray the disabled state.
            btnRegister.setTextColor(getResources().getColor(android.R.color.white));
        }else{
            btnRegister.setEnabled(false);
            btnRegister.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Not used; the method is required by TextWatcher.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
