/*
 * Gson model of a single dose time for a medication plus seven per-weekday flags. It also moves
 * between Android components as a Parcelable together with its nested MedicationNotification. JSON
 * parsing fills the fields directly, while the full constructor lets code build a schedule by
 * hand. writeToParcel and the Parcel constructor handle all fifteen fields in one fixed order, and
 * the nested notification goes through writeParcelable so its own CREATOR rebuilds it. Both
 * classes are also Serializable, so the nested notification must stay Serializable as well.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One dose time of a medication and the week days it is given on. time is "HH:mm:ss".
 */
public class MedicationSchedule implements Serializable, Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("studentId")
    @Expose
    private Integer studentId;
    /**
     * The weekday flags are boxed Booleans, so a missing key gives null rather than false.
     * Unboxing one, for example in an if, throws a NullPointerException when it is null.
     */
    @SerializedName("saturday")
    @Expose
    private Boolean saturday;
    @SerializedName("sunday")
    @Expose
    private Boolean sunday;
    @SerializedName("monday")
    @Expose
    private Boolean monday;
    @SerializedName("tuesday")
    @Expose
    private Boolean tuesday;
    @SerializedName("wednesday")
    @Expose
    private Boolean wednesday;
    @SerializedName("thursday")
    @Expose
    private Boolean thursday;
    @SerializedName("friday")
    @Expose
    private Boolean friday;
    /**
     * Held as text such as "08:30:00"; nothing here parses or checks the format.
     */
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Null when the JSON has no medicationNotification; writeParcelable and readParcelable carry
     * that null through the Parcel.
     */
    @SerializedName("medicationNotification")
    @Expose
    private MedicationNotification medicationNotification;

    public MedicationSchedule() {
    }

    /**
     * Assigns every field as given, nulls included, with no checks. The argument order matches the
     * field order, with saturday first among the weekdays.
     */
    public MedicationSchedule(Integer id, Boolean deleted, Integer accountId, Integer branchId, Integer classId, Integer studentId, Boolean saturday, Boolean sunday, Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday, Boolean friday, String time, MedicationNotification medicationNotification) {
        this.id = id;
        this.deleted = deleted;
        this.accountId = accountId;
        this.branchId = branchId;
        this.classId = classId;
        this.studentId = studentId;
        this.saturday = saturday;
        this.sunday = sunday;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.time = time;
        this.medicationNotification = medicationNotification;
    }

    public Boolean getSunday() {
        return sunday;
    }

    public Boolean getMonday() {
        return monday;
    }

    public Boolean getTuesday() {
        return tuesday;
    }

    public Boolean getWednesday() {
        return wednesday;
    }

    public Boolean getThursday() {
        return thursday;
    }

    public String getTime() {
        return time;
    }

    public MedicationNotification getMedicationNotification() {
        return medicationNotification;
    }

    protected MedicationSchedule(Parcel in) {
        // The nested MedicationNotification is loaded by the same class loader as this class, so
        // this one loader lets readParcelable resolve it.
        ClassLoader cl = getClass().getClassLoader();
        // Each read must line up with its write in writeToParcel: id, deleted, accountId,
        // branchId, classId, studentId, saturday through friday, time, and then the notification.
        id = (Integer) in.readValue(cl);
        deleted = (Boolean) in.readValue(cl);
        accountId = (Integer) in.readValue(cl);
        branchId = (Integer) in.readValue(cl);
        classId = (Integer) in.readValue(cl);
        studentId = (Integer) in.readValue(cl);
        saturday = (Boolean) in.readValue(cl);
        sunday = (Boolean) in.readValue(cl);
        monday = (Boolean) in.readValue(cl);
        tuesday = (Boolean) in.readValue(cl);
        wednesday = (Boolean) in.readValue(cl);
        thursday = (Boolean) in.readValue(cl);
        friday = (Boolean) in.readValue(cl);
        time = in.readString();
        // readParcelable finds MedicationNotification.CREATOR through the class name that
        // writeParcelable stored, and returns null if null was written.
        medicationNotification = in.readParcelable(cl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(deleted);
        dest.writeValue(accountId);
        dest.writeValue(branchId);
        dest.writeValue(classId);
        dest.writeValue(studentId);
        dest.writeValue(saturday);
        dest.writeValue(sunday);
        dest.writeValue(monday);
        dest.writeValue(tuesday);
        dest.writeValue(wednesday);
        dest.writeValue(thursday);
        dest.writeValue(friday);
        dest.writeString(time);
        // Passing flags on keeps the caller's write flags for the nested object.
        dest.writeParcelable(medicationNotification, flags);
    }

    public static final Creator<MedicationSchedule> CREATOR = new Creator<MedicationSchedule>() {
        @Override
        public MedicationSchedule createFromParcel(Parcel in) {
            return new MedicationSchedule(in);
        }

        @Override
        public MedicationSchedule[] newArray(int size) {
            return new MedicationSchedule[size];
        }
    };

    /**
     * Whether today's dose of this schedule has been given.
     */
    public static class MedicationNotification implements Serializable, Parcelable {

        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * status is a boxed Boolean: null means the JSON carried no status, which is distinct from
         * false.
         */
        @SerializedName("status")
        @Expose
        private Boolean status;

        /**
         * No-argument constructor kept for Gson and for plain creation beside the Parcel one.
         */
        public MedicationNotification() {
        }

        public Integer getId() {
            return id;
        }

        public Boolean getStatus() {
            return status;
        }

        /**
         * Reads id, then status, in writeToParcel's order; readValue returns null for either if
         * null was written.
         */
        protected MedicationNotification(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            status = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeValue(status);
        }

        public static final Creator<MedicationNotification> CREATOR = new Creator<MedicationNotification>() {
            @Override
            public MedicationNotification createFromParcel(Parcel in) {
                return new MedicationNotification(in);
            }

            @Override
            public MedicationNotification[] newArray(int size) {
                return new MedicationNotification[size];
            }
        };
    }
}
