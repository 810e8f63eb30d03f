/*
 * Gets an OAuth access token through two chained asynchronous calls. A password grant with the
 * username and password saved in preferences yields a refresh token, whose value is then exchanged
 * through a refresh_token grant. The result, prefixed with "bearer ", goes into
 * AppConstants.accessToken, the Authorization header used by ShareUtils, and is also saved under
 * "OAUTH".
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenManager {
    public static void start(Activity activity) {
        fetchAccessToken(activity);
    }

    public static void fetchAccessToken(final Activity activity) {
        // Also replaces the shared AppConstants.preferences as a side effect. Missing credentials
        // are sent as empty strings.
        AppConstants.preferences = AppUtils.getActivityPreferences(activity);
        final String username = AppConstants.preferences.getString("username", "");
        final String password = AppConstants.preferences.getString("password", "");

        Call<JsonObject> call = App.getAuthService().getAccessToken("password", username, password, "my-trusted-client");

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();

                    // Stops when the body or refreshToken.value is missing, leaving the previous
                    // token in place.
                    if (jsonObject == null || jsonObject.getAsJsonObject("refreshToken") == null || jsonObject.getAsJsonObject("refreshToken").get("value") == null) {
                        return;
                    }

                    String refreshToken = jsonObject.getAsJsonObject("refreshToken").get("value").getAsString();

                    //Now fetch the final token with refresh token
                    Call<JsonObject> tokenCall = App.getAuthService().getAccessToken("refresh_token", refreshToken, "my-trusted-client");
                    tokenCall.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                JsonObject jsonObject = response.body();
                                if (jsonObject != null && jsonObject.get("value") != null) {
                                    // Only a successful response with a "value" field changes the
                                    // token. Every failure is silent, including network errors,
                                    // which reach the empty onFailure handlers.
                                    AppConstants.accessToken = "bearer " + jsonObject.get("value").getAsString();
                                    AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConstants.accessToken).apply();
                                }
                            }
                        }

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
