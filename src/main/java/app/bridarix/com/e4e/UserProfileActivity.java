/*
 * Builds the profile screen for AppConstants.selectedStudent, which must be set before this
 * activity starts, because onCreate dereferences it right away. onCreate applies the locale before
 * inflating anything, binds the views through ButterKnife and fills username and address from the
 * cached student. It then asks the auth service for the user record, using the shared access
 * token. A successful response overwrites all four fields. A failed call leaves the cached values
 * in place, with mobile and email still blank.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The selected student's profile: what the app holds is shown at once, then the record the
 * server keeps (with the mobile and email given at registration) replaces it.
 */
public class UserProfileActivity extends AppCompatActivity {
    TextView usernameTextView;
    TextView addressTextView;
    TextView mobileTextView;
    TextView emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        ToolbarUtils.setupToolbar(this, AppConstants.selectedStudent.getName(), true);

        usernameTextView.setText(AppConstants.selectedStudent.getUsername());
        addressTextView.setText(AppConstants.selectedStudent.getAddress());
        // Only the student's id, turned into a string, identifies the user. The reply is read as a
        // loose JsonObject, so a missing key is handled by text, not by a model class.
        App.getAuthService().getUserData(String.valueOf(AppConstants.selectedStudent.getId()), null, null, AppConstants.accessToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-success status or an empty body changes nothing, so the cached username
                // and address stay on screen.
                if (response.isSuccessful() && response.body() != null) {
                    usernameTextView.setText(text(response.body(), "username"));
                    addressTextView.setText(text(response.body(), "address"));
                    mobileTextView.setText(text(response.body(), "telephone"));
                    emailTextView.setText(text(response.body(), "email"));
                }
            }

            // Network errors are ignored, and the screen keeps what it showed from the cached
            // student.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * Returns "" for an absent key or a JSON null, so setText never receives null. For example,
     * {"email": null} gives "" and {"telephone": 123} gives "123".
     */
    private static String text(JsonObject user, String key) {
        JsonElement value = user.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes only this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
