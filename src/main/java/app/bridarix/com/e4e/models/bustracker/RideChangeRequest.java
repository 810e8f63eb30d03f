/*
 * Gson fills a request from the API, and Parcelable lets it travel in a Bundle together with its
 * list of StudentCommute entries. The protected Parcel constructor and writeToParcel must handle
 * the same fields in the same order, and CREATOR is how Android rebuilds the object.
 */
package app.bridarix.com.e4e.models.bustracker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A request to change the student's rides. creationDate and cancelledOn are
 * "yyyy-MM-dd HH:mm:ss"; period is "tomorrow", "day", "week" or "month".
 */
public class RideChangeRequest implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("active")
    @Expose
    private Boolean active;
    @SerializedName("period")
    @Expose
    private String period;
    @SerializedName("cancelledOn")
    @Expose
    private String cancelledOn;
    /**
     * Null when the key is absent; writeTypedList and createTypedArrayList carry that null through
     * a parcel unchanged.
     */
    @SerializedName("studentCommuteHistoryList")
    @Expose
    private ArrayList<StudentCommute> studentCommuteHistoryList = null;

    /**
     * Gson uses this no-arg constructor when one is present, and the fields stay null until Gson
     * fills them.
     */
    public RideChangeRequest() {
    }

    public Integer getId() {
        return id;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Boolean getActive() {
        return active;
    }

    public String getPeriod() {
        return period;
    }

    public String getCancelledOn() {
        return cancelledOn;
    }

    public ArrayList<StudentCommute> getStudentCommuteHistoryList() {
        return studentCommuteHistoryList;
    }

    /**
     * Reads in writeToParcel's exact order: id, creationDate, active, period, cancelledOn, then
     * the list. Swapping two string reads would, for example, put the period text into
     * cancelledOn. readValue restores a null id or active as null.
     */
    protected RideChangeRequest(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        creationDate = in.readString();
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        period = in.readString();
        cancelledOn = in.readString();
        studentCommuteHistoryList = in.createTypedArrayList(StudentCommute.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(creationDate);
        dest.writeValue(active);
        dest.writeString(period);
        dest.writeString(cancelledOn);
        dest.writeTypedList(studentCommuteHistoryList);
    }

    public static final Creator<RideChangeRequest> CREATOR = new Creator<RideChangeRequest>() {
        @Override
        public RideChangeRequest createFromParcel(Parcel in) {
            return new RideChangeRequest(in);
        }

        @Override
        public RideChangeRequest[] newArray(int size) {
            return new RideChangeRequest[size];
        }
    };
}
