/*
 * Gson model of an incident that also moves between Android components as a Parcelable. JSON fills
 * the fields, and setMedicalRecordId stamps the owning record's id afterwards. writeToParcel and
 * the Parcel constructor move all four fields in one fixed order, and CREATOR is what Android
 * calls to rebuild an Incident from a Parcel.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An incident reported for the student; incidentDate is "dd-MM-yyyy HH:mm".
 * medicalRecordId is set by the app from the record that holds it.
 */
public class Incident implements Serializable, Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    @SerializedName("incidentDate")
    @Expose
    private String incidentDate;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Explicit because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public Incident() {
    }

    public Integer getId() {
        return id;
    }

    public Integer getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(Integer medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public String getDescription() {
        return description;
    }

    protected Incident(Parcel in) {
        // Reads must mirror writeToParcel's order. readValue yields null for a null Integer that
        // writeValue wrote, so a missing id stays null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        medicalRecordId = (Integer) in.readValue(Integer.class.getClassLoader());
        incidentDate = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(medicalRecordId);
        dest.writeString(incidentDate);
        dest.writeString(description);
    }

    public static final Creator<Incident> CREATOR = new Creator<Incident>() {
        @Override
        public Incident createFromParcel(Parcel in) {
            return new Incident(in);
        }

        @Override
        public Incident[] newArray(int size) {
            return new Incident[size];
        }
    };
}
