package app.bridarix.com.e4e.utils;

import android.app.Activity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets a bearer token in two asynchronous requests: a password grant with the stored credentials,
 * then a refresh_token grant. This method returns before either request finishes.
 */
public class TokenManager {
    public static void fetchAccessToken(final Activity activity) {
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        final String username = AppConstants.preferences.getString("username", "");
        final String password = AppConstants.preferences.getString("password", "");

        Call<JsonObject> call = App.getAuthService().getAccessToken("password", username, password, "YOUR_CLIENT_ID");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();

                    // An incomplete first response ends the flow with nothing stored.
                    if (jsonObject == null || jsonObject.u("refreshToken") == null || jsonObject.u("refreshToken").s("value") == null) {
                        return;
                    }

                    String refreshToken = jsonObject.u("refreshToken").s("value").i();

                    //Now fetch the final token with refresh token
                    Call<JsonObject> tokenCall = App.getAuthService().getAccessToken("refresh_token", jsonObject.u("refreshToken").s("value").i(), "YOUR_CLIENT_ID");
                    tokenCall.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                JsonObject jsonObject = response.body();
                                if (jsonObject != null && jsonObject.s("value") != null) {
                                    // The "bearer " prefix is kept because this value is sent as
                                    // is in the Authorization header. It is held in memory and
                                    // under "OAUTH" in preferences.
                                    AppConstants.accessToken = "bearer " + jsonObject.s("value").i();
                                    AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConstants.accessToken).apply();
                                }
                            }
                        }

                        // Failures are ignored, so any earlier token stays in place.
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
            }
        });
    }
}
