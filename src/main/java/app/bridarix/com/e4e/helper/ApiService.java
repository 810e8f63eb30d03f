package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.models.medicalCare.CheckupRequest;
import app.bridarix.com.e4e.models.medicalCare.Medication;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The service App.getApiService() returns. Paths are relative to AppConstants.serverUrl.
 */
public interface ApiService {

    @GET("api/students/{studentId}/daily-report/finalized-dates")
    Call<List<Long>> getAllFinalizedDatesForStudents(@Path("studentId") String studentId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/reports/{reportId}/dates")
    Call<List<Long>> getCustomReportDates(@Path("studentId") Integer studentId, @Path("reportId") long reportId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/food-menu")
    Call<JsonObject> getFoodMenu(@Path("studentId") Integer studentId, @Header("Authorization") String accessToken);

    @POST("api/students/{studentId}/medications")
    Call<JsonObject> addMedication(@Header("Authorization") String accessToken, @Body Medication body, @Path("studentId") Integer studentId);

    @PUT("api/medical-records/{medicalRecordId}/medications")
    Call<JsonObject> updateMedication(@Header("Authorization") String accessToken, @Body Medication body, @Path("medicalRecordId") int medicalRecordId);

    @POST("api/checkup-requests")
    Call<JsonObject> requestCheckup(@Header("Authorization") String accessToken, @Body CheckupRequest body);
}
