/*
 * Shows the settings screen: a settings fragment, a language spinner, a version label and a row
 * that refreshes server data held in memory. Tapping that row fetches tags for the selected
 * student's branch and, only after a successful response, fetches the account's branch list. Both
 * results go into static AppConstants fields that other screens read. Choosing a different
 * language saves its code under the "lang" preference, applies the locale and restarts this
 * activity. Pending requests are kept in fields so onDestroy can cancel them, and onStart sends
 * the user to the splash screen once the stored OAUTH start date is old enough.
 */
package app.bridarix.com.e4e;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.BranchData;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.SettingsFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.notification.Tag;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Spinner position of the language in effect when the screen was built. onItemSelected
     * compares against it, so the spinner's callback for the position already shown does not
     * restart the activity again.
     */
    private int selectedLanguageIndex = 0;

    /**
     * Kept in a field, like branchesCall, so onDestroy can cancel a request still in flight.
     */
    Call<List<Tag>> tagsCall;
    private Call<List<BranchData>> branchesCall;

    @BindView(R.id.refresh_tags_layout)
    RelativeLayout refreshTagsLayout;

    @BindView(R.id.version_number_layout)
    RelativeLayout versionNumberLayout;
    @BindView(R.id.version_number_textview)
    TextView versionNumberTv;

    private void initRefreshClickListener() {
        refreshTagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocalData();
            }
        });
    }

    /**
     * Second step of the refresh chain, run only from a successful tags response. It rebuilds the
     * services before reading the account ID from resources. The list it receives replaces the
     * branch data in AppConstants.
     */
    private void refreshAccountData() {
        try {
            App.resetServices();
        } finally {
            // The branches request goes out even if resetting the services fails
            branchesCall = App.getAuthService().getBranchesData(getString(R.string.accountID));
            branchesCall.enqueue(new Callback<List<BranchData>>() {

                @Override
                public void onFailure(Call<List<BranchData>> call, Throwable t) {
                    Timber.e("ERROR: refreshAccountData, error mssg: " + (t != null ? t.getMessage() : ""));
                    // A request cancelled by onDestroy also lands here; the isCanceled check keeps
                    // that case from showing a toast on a closing screen.
                    if (t != null && !call.isCanceled()) {
                        Toast.makeText(SettingsActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(Call<List<BranchData>> call, Response<List<BranchData>> response) {

                    if ((response.raw().cacheResponse() != null)) {
                        Timber.d("RESPONSE FROM CACHE: refreshAccountData");
                    }
                    if (response.raw().networkResponse() != null) {
                        Timber.d("RESPONSE FROM SERVER: refreshAccountData");
                    }
                    if (response.isSuccessful()) {
                        Timber.i("refreshAccountData success!");

                        List<BranchData> branchData = response.body();
                        // Only the first branch supplies the shared about-us list. An empty
                        // response or a null list on that branch keeps the previous aboutUsList.
                        BranchData data = branchData.isEmpty() ? null : branchData.get(0);
                        if (data != null && data.getAboutUsList() != null) {
                            AppConstants.aboutUsList = data.getAboutUsList();
                        }


                        // An empty list leaves branchCount and branchList as they were. Otherwise
                        // branchList is rebuilt from scratch and branchCount follows it.
                        if (branchData.size() > 0) {
                            AppConstants.branchCount = branchData.size();
                            AppConstants.branchList = new ArrayList<>();

                            for (int i = 0; i < branchData.size(); i++) {
                                BranchData branchInfo = branchData.get(i);

                                Branch branch = new Branch.BranchBuilder()
                                        .withBranchName(branchInfo.getBranchName())
                                        .withContactUs(branchInfo.getContactUs())
                                        .withImages(branchInfo.getImages())
                                        .withAboutUs(branchInfo.getAboutUsList())
                                        .build();

                                AppConstants.branchList.add(branch);
                            }
                        }
                        // This toast appears for every successful response, including an empty
                        // list that changed nothing.
                        Toast.makeText(SettingsActivity.this, "Data has Been updated", Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-2xx responses only log and show no message, unlike transport
                        // failures in onFailure.
                        Timber.e("ERROR: refreshAccountData, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    }
                }
            });
        }
    }

    /**
     * Reads AppConstants.selectedStudent and accessToken, so a student must already be selected
     * before the refresh row is tapped. The "Refreshing..." toast appears before any network
     * result is known.
     */
    private void refreshLocalData() {
        Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
        tagsCall = App.getAuthService().getTags(AppConstants.selectedStudent.getBranchId(), AppConstants.accessToken);
        tagsCall.enqueue(new Callback<List<Tag>>() {

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
                Timber.e("ERROR: refreshLocalData, error mssg: " + (t != null ? t.getMessage() : ""));
                if (t != null && !call.isCanceled()) {
                    Toast.makeText(SettingsActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                if ((response.raw().cacheResponse() != null)) {
                    Timber.d("RESPONSE FROM CACHE: refreshLocalData");
                }
                if (response.raw().networkResponse() != null) {
                    Timber.d("RESPONSE FROM SERVER: refreshLocalData");
                }

                if (response.isSuccessful()) {
                    Timber.i("refreshLocalData success!");
                    AppConstants.tags = response.body();
                    // Account data is chained after tags, so a failed or unsuccessful tags call
                    // also skips the branch refresh.
                    refreshAccountData();
                }
            }
        });
    }

    /**
     * Reuses the intent that launched this screen. Finishing first and then starting a new
     * instance lets the rebuilt screen pick up the locale just saved.
     */
    private void restartActivity() {
        final Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Back always opens MainActivity and closes settings, rather than returning to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        initRefreshClickListener();
        LocaleUtils.applySavedLocale(this);

        // Display the fragment as the main content.

        ToolbarUtils.setupToolbar(this, getResources().getString(R.string.settings), true);
        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new SettingsFragment()).commit();

        Spinner spinner = findViewById(R.id.language_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lang, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // The saved code is mapped to a spinner position by matching labels from the lang array.
        // Each language accepts three spellings, so the lookup works whichever localized array is
        // loaded. If no label matches, or the code is not one of the four, the spinner and
        // selectedLanguageIndex stay at 0.
        String[] availableLanguages = getResources().getStringArray(R.array.lang);
        // With no saved "lang" entry, App.language is the fallback code.
        if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("ar")) {
            for (int i = 0; i < availableLanguages.length; i++) {
                if (availableLanguages[i].equals("Arabic") || availableLanguages[i].equals("Arabisch") || availableLanguages[i].equals("اللغة العربية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        } else if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("en")) {
            for (int i = 0; i < availableLanguages.length; i++) {
                if (availableLanguages[i].equals("English") || availableLanguages[i].equals("Englisch") || availableLanguages[i].equals("اللغة الانجليزية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        } else if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("de")) {
            for (int i = 0; i < availableLanguages.length; i++) {
                if (availableLanguages[i].equals("German") || availableLanguages[i].equals("Deutsche") || availableLanguages[i].equals("اللغة الالمانية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        } else if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("fr")) {
            for (int i = 0; i < availableLanguages.length; i++) {
                if (availableLanguages[i].equals("French") || availableLanguages[i].equals("اللغة الفرنسية") || availableLanguages[i].equals("Française")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        }
        versionNumberLayout.setVisibility(View.VISIBLE);
        versionNumberTv.setText("6.0.44");
    }

    /**
     * Cancelling both calls stops their callbacks from posting toasts or writing shared data after
     * the activity is gone. Their onFailure handlers see the cancellation and stay silent.
     */
    @Override
    protected void onDestroy() {
        if (tagsCall != null) {
            tagsCall.cancel();
            tagsCall = null;
        }

        if (branchesCall != null) {
            branchesCall.cancel();
            branchesCall = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label at the chosen position decides which code is stored: for example "Deutsche"
        // stores "de" and applies the German locale. A label outside these cases stores nothing
        // but can still trigger the restart below.
        String choice = getResources().getStringArray(R.array.lang)[position];
        switch (choice) {
            case "Arabic":
            case "Arabisch":
            case "اللغة العربية":
                AppUtils.getActivityPreferences(this).edit().putString("lang", "ar").apply();
                LocaleUtils.setArabicLocale(this);
                break;
            case "English":
            case "Englisch":
            case "اللغة الانجليزية":
                AppUtils.getActivityPreferences(this).edit().putString("lang", "en").apply();
                LocaleUtils.setEnglishLocale(this);
                break;

            case "German":
            case "Deutsche":
            case "اللغة الالمانية":
                AppUtils.getActivityPreferences(this).edit().putString("lang", "de").apply();
                LocaleUtils.setGermanLocale(this);
                break;

            case "French":
            case "اللغة الفرنسية":
            case "Française":
                AppUtils.getActivityPreferences(this).edit().putString("lang", "fr").apply();
                LocaleUtils.setFrenchLocale(this);
                break;
        }
        // Restarts only when the position differs from the one recorded, so the callback for the
        // initial selection does nothing further.
        if (selectedLanguageIndex != position) {
            selectedLanguageIndex = position;
            restartActivity();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The toolbar home arrow behaves like back here, opening MainActivity. False is returned for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        {
            long now = System.currentTimeMillis();
            // With no stored start date the default is 0, so the age equals the current time and
            // always passes the threshold below.
            long firstInstalledTime = AppUtils.getActivityPreferences(this).getLong("OAUTHStartDate", 0);

            // After six days the session is renewed through the splash screen
            long ageInMillis = (now - firstInstalledTime);
            // 518400000 ms is 6 × 86,400,000 ms. Reaching it finishes settings after starting the
            // splash screen, and this check runs on every start, not only at creation.
            if (ageInMillis >= 518400000L) {
                final Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
