/*
 * Declares the Retrofit calls for the token endpoint, account reports, branches and features,
 * tags, user data, medical records and notifications. getRefreshToken and the first getAccessToken
 * overload carry their grant in the URL and send only the credential fields. The other two
 * getAccessToken overloads take every value as a form field and return raw JSON. The reports,
 * branches and token calls send no Authorization header, and most of the others take the token as
 * their last parameter.
 */
package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.NewAboutUs.BranchData;
import app.bridarix.com.e4e.models.auth2.Token;
import app.bridarix.com.e4e.models.customReport.CustomReport;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecordObject;
import app.bridarix.com.e4e.models.notification.Tag;
import app.bridarix.com.e4e.models.user.FeaturesList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The service App.getAuthService() returns. Paths are relative to AppConstants.serverUrl. The two
 * Token calls carry their fixed grant_type and client_id in the query string.
 */
public interface AuthService {

    /**
     * Takes the account id as an Integer, while getBranchesData and getAccountFeatures take it as
     * text.
     */
    @GET("api/accounts/{accountId}/reports")
    Call<List<CustomReport>> getReports(@Path("accountId") Integer accountId);

    /**
     * Exchanges a refresh token for a new Token; the three-field overload below sends the same
     * kind of request but returns raw JSON.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=refresh_token&client_id=my-trusted-client")
    Call<Token> getAccessToken(@Field("refresh_token") String refreshTokenValue);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<JsonObject> getAccessToken(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Field("client_id") String clientId);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<JsonObject> getAccessToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId);

    /**
     * Uses the password grant: username and password go as form fields, and the reply is parsed
     * into a Token.
     */
    @FormUrlEncoded
    @POST("oauth/token?grant_type=password&client_id=my-trusted-client")
    Call<Token> getRefreshToken(@Field("username") String username, @Field("password") String password);

    @GET("api/accounts/{accountId}/branches")
    Call<List<BranchData>> getBranchesData(@Path("accountId") String accountId);

    @GET("api/accounts/{accountId}/features")
    Call<List<FeaturesList>> getAccountFeatures(@Path("accountId") String accountId, @Header("Authorization") String accessToken);

    @GET("api/branches/{branchId}/tags")
    Call<List<Tag>> getTags(@Path("branchId") Integer branchId, @Header("Authorization") String accessToken);

    @GET("api/users/{id}")
    Call<JsonObject> getUserData(@Path("id") String id, @Query("username") String username, @Query("password") String password, @Header("Authorization") String accessToken);

    /**
     * accountId is a primitive int, so it is always sent; the three boxed ids are left out when
     * null, so a caller can filter by class, student or branch.
     */
    @GET("api/medical-records")
    Call<List<MedicalRecordObject>> getMedicalRecords(@Header("Authorization") String accessToken, @Query("classId") Integer classId, @Query("studentId") Integer studentId, @Query("branchId") Integer branchId, @Query("accountId") int accountId);

    /**
     * Both notification calls use the same path; the tagged variant only adds tagId as a query
     * value.
     */
    @GET("api/students/{studentId}/notifications")
    Call<JsonArray> getNotifications(@Path("studentId") String studentId, @Query("withPermissionNotes") boolean withPermissionNotes, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/notifications")
    Call<JsonArray> getNotificationsWithTag(@Path("studentId") String studentId, @Query("tagId") String tagId, @Query("withPermissionNotes") boolean withPermissionNotes, @Header("Authorization") String accessToken);

    /**
     * A PUT that sets the Content-Type header from the caller's value alongside the
     * Gson-serialized body.
     */
    @PUT("api/notifications/{notificationId}/seen")
    Call<JsonObject> getNotificationsSeenBy(@Path("notificationId") String notificationId, @Query("studentId") String studentId, @Header("Content-Type") String contentType, @Body JsonObject body, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/permission-notes")
    Call<JsonArray> getPermissionNotes(@Path("studentId") String studentId, @Header("Authorization") String accessToken);

    /**
     * The caller supplies the whole relative URL.
     */
    @GET
    Call<JsonArray> getClassViews(@Url String url, @Header("Authorization") String accessToken);
}
