/*
 * Declares the Retrofit calls for daily and custom reports, the food menu, messages, medications,
 * checkup requests and the cafeteria card. Each method returns a Call that the caller must enqueue
 * or execute. Every call sends the token as the Authorization header, and path values are filled
 * from the annotated parameters. Bodies are converted by the Gson converter App installs.
 */
package app.bridarix.com.e4e.helper;

import app.bridarix.com.e4e.models.Message;
import app.bridarix.com.e4e.models.cafeteria.CafeteriaCard;
import app.bridarix.com.e4e.models.medicalCare.CheckupRequest;
import app.bridarix.com.e4e.models.medicalCare.Medication;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The service App.getApiService() returns. Paths are relative to AppConstants.serverUrl.
 */
public interface ApiService {

    /**
     * The student id is passed as text here and as an Integer in most other calls; both become the
     * same path segment.
     */
    @GET("api/students/{studentId}/daily-report/finalized-dates")
    Call<List<Long>> getAllFinalizedDatesForStudents(@Path("studentId") String studentId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/reports/{reportId}/dates")
    Call<List<Long>> getCustomReportDates(@Path("studentId") Integer studentId, @Path("reportId") long reportId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/food-menu")
    Call<JsonObject> getFoodMenu(@Path("studentId") Integer studentId, @Header("Authorization") String accessToken);

    @GET("api/students/{studentId}/messages")
    Call<List<Message>> getMessages(@Path("studentId") Integer studentId, @Header("Authorization") String accessToken);

    /**
     * Posts the text as a form field named message. uploadAttachment posts to the same path, but
     * as multipart, so the two differ only in encoding.
     */
    @FormUrlEncoded
    @POST("api/students/{studentId}/messages")
    Call<Message> sendMessage(@Path("studentId") Integer studentId, @Field("message") String message, @Header("Authorization") String accessToken);

    @Multipart
    @POST("api/students/{studentId}/messages")
    Call<Message> uploadAttachment(@Path("studentId") String studentId, @Part MultipartBody.Part file, @Header("Authorization") String accessToken);

    /** The report of the student dated from..to (yyyy-MM-dd, both included); 404 when there is none. */
    @GET("api/students/{studentId}/reports/{reportId}")
    Call<JsonObject> getReport(@Path("studentId") Integer studentId, @Path("reportId") long reportId, @Query("from") String from, @Query("to") String to, @Header("Authorization") String accessToken);

    /**
     * Comments are addressed by report and a single date, unlike getReport, which takes a from..to
     * range.
     */
    @GET("api/students/{studentId}/reports/{reportId}/comments")
    Call<List<JsonObject>> getReportComments(@Path("studentId") Integer studentId, @Path("reportId") long reportId, @Query("date") String date, @Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("api/students/{studentId}/reports/{reportId}/comments")
    Call<JsonObject> sendReportComment(@Path("studentId") Integer studentId, @Path("reportId") long reportId, @Query("date") String date, @Field("body") String body, @Header("Authorization") String accessToken);

    /**
     * The token comes first here, then the body, then the path value; Retrofit binds by
     * annotation, so the order does not change the request.
     */
    @POST("api/students/{studentId}/medications")
    Call<JsonObject> addMedication(@Header("Authorization") String accessToken, @Body Medication body, @Path("studentId") Integer studentId);

    /**
     * Updates are addressed by the medical record id, whereas adding uses the student id.
     */
    @PUT("api/medical-records/{medicalRecordId}/medications")
    Call<JsonObject> updateMedication(@Header("Authorization") String accessToken, @Body Medication body, @Path("medicalRecordId") int medicalRecordId);

    /**
     * The only call in this interface with no path value; Gson serializes the CheckupRequest body.
     */
    @POST("api/checkup-requests")
    Call<JsonObject> requestCheckup(@Header("Authorization") String accessToken, @Body CheckupRequest body);

    @GET("api/students/{studentId}/cafeteria-card")
    Call<CafeteriaCard> getCafeteriaCard(@Path("studentId") Integer studentId, @Header("Authorization") String accessToken);
}
