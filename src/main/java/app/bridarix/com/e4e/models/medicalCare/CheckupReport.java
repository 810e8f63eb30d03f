/*
 * Gson model of a checkup report that also moves between Android components as a Parcelable. The
 * server JSON fills the fields, and setMedicalRecordId stamps the owning record's id afterwards.
 * writeToParcel and the Parcel constructor carry all four fields in one fixed order, and CREATOR
 * is the entry point Android uses to rebuild instances from a Parcel.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A doctor checkup report; checkupDate is "dd-MM-yyyy HH:mm".
 * medicalRecordId is set by the app from the record that holds it.
 */
public class CheckupReport implements Serializable, Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    @SerializedName("checkupDate")
    @Expose
    private String checkupDate;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Declared explicitly because the Parcel constructor removes the implicit no-argument
     * constructor, which Gson uses when one exists.
     */
    public CheckupReport() {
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

    public String getCheckupDate() {
        return checkupDate;
    }

    public String getDescription() {
        return description;
    }

    protected CheckupReport(Parcel in) {
        // readValue returns a boxed Integer or null, so a null id survives the round trip. The
        // reads must match writeToParcel's order exactly.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        medicalRecordId = (Integer) in.readValue(Integer.class.getClassLoader());
        checkupDate = in.readString();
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
        dest.writeString(checkupDate);
        dest.writeString(description);
    }

    public static final Creator<CheckupReport> CREATOR = new Creator<CheckupReport>() {
        @Override
        public CheckupReport createFromParcel(Parcel in) {
            return new CheckupReport(in);
        }

        @Override
        public CheckupReport[] newArray(int size) {
            return new CheckupReport[size];
        }
    };
}
