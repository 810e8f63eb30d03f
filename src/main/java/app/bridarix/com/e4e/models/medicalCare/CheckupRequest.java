/*
 * Outgoing body for a doctor checkup request, filled through setters and turned into JSON by Gson.
 * All fields except description have only a setter, and Gson reads the fields directly when
 * serializing.
 */
package app.bridarix.com.e4e.models.medicalCare;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a doctor checkup request. student is {"id": student id}; creationDate is
 * "dd-MM-yyyy HH:mm".
 */
public class CheckupRequest {

    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    /**
     * Kept as a raw JsonObject, so the caller builds the nested object, e.g. {"id": 12} for
     * student 12, and Gson writes it unchanged.
     */
    @SerializedName("student")
    @Expose
    private JsonObject student;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("description")
    @Expose
    private String description;

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public void setStudentObject(JsonObject student) {
        this.student = student;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
