/*
 * Gson fills both classes from the token answer, and the nested class mirrors the nested refresh
 * object.
 */
package app.bridarix.com.e4e.models.auth2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth token answer: {"value": access token, "refreshToken": {"value": refresh token}}.
 */
public class Token {

    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Null when the answer has no refreshToken object, so check it before calling getValue on it.
     */
    @SerializedName("refreshToken")
    @Expose
    private RefreshToken refreshToken;

    public String getValue() {
        return value;
    }

    public RefreshToken getRefreshToken() {
        return refreshToken;
    }

    public static class RefreshToken {

        @SerializedName("value")
        @Expose
        private String value;

        public String getValue() {
            return value;
        }
    }
}
