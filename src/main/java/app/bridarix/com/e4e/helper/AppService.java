/*
 * Declares the Retrofit calls for the health policy, validity checks, device token registration,
 * medicine, instruction and dosage lookups, medication deletion, account settings, bus information
 * and location, home location and ride change requests. Every call sends the token as the
 * Authorization header. Most take ids as path segments, while getBusLocation takes a whole
 * relative address through @Url, built from baseUrl.
 */
package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.models.account.AccountSetting;
import app.bridarix.com.e4e.models.bustracker.RideChangeRequest;
import app.bridarix.com.e4e.models.bustracker.StudentBusInformation;
import app.bridarix.com.e4e.models.medicalCare.DosageType;
import app.bridarix.com.e4e.models.medicalCare.HealthPolicy;
import app.bridarix.com.e4e.models.medicalCare.Instruction;
import app.bridarix.com.e4e.models.medicalCare.Medicine;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The service App.getService() returns. Paths are relative to AppConstants.serverUrl.
 */
public interface AppService {

    /**
     * Relative, so that the full URL baseUrl + "/" + webServiceName passed to getBusLocation is
     * resolved against the server URL the service was built with.
     */
    String baseUrl = "api/bus-location";

    @GET("api/accounts/{accountId}/health-policy")
    Call<HealthPolicy> getAccountHealthPolicy(@Path("accountId") String accountId, @Header("Authorization") String accessToken);

    /**
     * Call<Void> discards any response body, so callers judge the result by the status code alone.
     */
    @GET("api/validity/{type}/{id}")
    Call<Void> checkValidity(@Path("type") String type, @Path("id") String id, @Header("Authorization") String accessToken);

    /**
     * The body is a JsonObject that the caller fills.
     */
    @POST("api/devices")
    Call<JsonObject> sendFcmTokenToServer(@Header("Authorization") String accessToken, @Body JsonObject body);

    @GET("api/medicines")
    Call<List<Medicine>> getMedicines(@Header("Authorization") String accessToken);

    @GET("api/instructions")
    Call<List<Instruction>> getInstructions(@Header("Authorization") String accessToken);

    @GET("api/dosage-types")
    Call<List<DosageType>> getDosageTypes(@Header("Authorization") String accessToken);

    /**
     * Annotations, not position, bind medicationId and medicalRecordId, so listing them in the
     * opposite order to the path does not matter.
     */
    @DELETE("api/medical-records/{medicalRecordId}/medications/{medicationId}")
    Call<Void> deleteMedication(@Header("Authorization") String accessToken, @Path("medicationId") Integer medicationId, @Path("medicalRecordId") Integer medicalRecordId);

    /**
     * branchId and classId are boxed, and Retrofit leaves a null query value out of the URL, so
     * either can be omitted.
     */
    @GET("api/accounts/{accountId}/settings")
    Call<AccountSetting> getAccountSettingBySettingKey(@Path("accountId") String accountId, @Query("branchId") Integer branchId, @Query("classId") Integer classId, @Query("key") String settingKey, @Header("Authorization") String accessToken);

    @GET("api/accounts/{accountId}/users/{userId}/bus-information")
    Call<StudentBusInformation> getStudentBusInformation(@Path("accountId") String accountId, @Path("userId") String userId, @Header("Authorization") String accessToken);

    /**
     * Coordinates and address travel in the query string; a null Double is left out like any null
     * query value.
     */
    @PUT("api/users/{userId}/home-location")
    Call<Void> updateHomeLocation(@Path("userId") String userId, @Query("longitude") Double longitude, @Query("latitude") Double latitude, @Query("address") String address, @Header("Authorization") String accessToken);

    @GET
    Call<JsonObject> getBusLocation(@Url String url, @Query("username") String username, @Query("password") String password, @Query("systemId") Integer systemId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/ride-change-requests")
    Call<List<RideChangeRequest>> getChangeRideRequests(@Path("studentId") String studentId, @Header("Authorization") String accessToken);

    /**
     * cancelledOn is sent as whatever text the caller formats.
     */
    @PUT("api/students/{studentId}/ride-change-requests/{requestId}/cancel")
    Call<Void> cancelRideChange(@Path("studentId") String studentId, @Path("requestId") String rideChangeRequestId, @Query("cancelledOn") String cancelledOn, @Header("Authorization") String accessToken);

    /**
     * Returns the created request; RideChangeRequestFragment checks only isSuccessful and ignores
     * the body.
     */
    @POST("api/students/{studentId}/ride-change-requests")
    Call<RideChangeRequest> requestRideChange(@Path("studentId") String studentId, @Body JsonObject body, @Header("Authorization") String accessToken);
}
