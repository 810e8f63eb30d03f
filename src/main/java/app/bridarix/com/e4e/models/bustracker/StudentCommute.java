/*
 * A Gson-filled pair of flags that RideChangeRequest carries as a typed list; Parcelable lets it
 * be written out and rebuilt through CREATOR.
 */
package app.bridarix.com.e4e.models.bustracker;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Which rides a ride change request changes.
 */
public class StudentCommute implements Parcelable {

    /**
     * Boxed: an absent key leaves null, and unboxing that throws NullPointerException.
     */
    @SerializedName("changedPickup")
    @Expose
    private Boolean changedPickup;
    @SerializedName("changedDropoff")
    @Expose
    private Boolean changedDropoff;

    public StudentCommute() {
    }

    public Boolean getChangedPickup() {
        return changedPickup;
    }

    public Boolean getChangedDropoff() {
        return changedDropoff;
    }

    /**
     * Must read in writeToParcel's order, pickup then dropoff. readValue keeps a null flag null,
     * so an absent key survives a parcel round trip.
     */
    protected StudentCommute(Parcel in) {
        changedPickup = (Boolean) in.readValue(Boolean.class.getClassLoader());
        changedDropoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(changedPickup);
        dest.writeValue(changedDropoff);
    }

    public static final Creator<StudentCommute> CREATOR = new Creator<StudentCommute>() {
        @Override
        public StudentCommute createFromParcel(Parcel in) {
            return new StudentCommute(in);
        }

        @Override
        public StudentCommute[] newArray(int size) {
            return new StudentCommute[size];
        }
    };
}
