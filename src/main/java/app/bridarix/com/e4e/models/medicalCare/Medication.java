/*
 * Holds one medication record that Gson fills from JSON, that Android can pass between components
 * as a Parcelable, and that sorts by creation date. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, because a Parcel is read back in the order it was
 * written. Nullable Integer and Boolean fields carry a leading marker byte so that null survives
 * the round trip. compareTo puts the newest creationDate first.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.ArrayList;

public class Medication implements Serializable, Parcelable, Comparable<Object>{

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("classId")
    @Expose
    private Integer classId;
    @SerializedName("medicalRecordId")
    @Expose
    private Integer medicalRecordId;
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("creationDate")
    @Expose
    private String creationDate;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;
    @SerializedName("dosageType")
    @Expose
    private DosageType dosageType;
    /**
     * A primitive, so it is 0 rather than null when the JSON has no dosageNumber.
     */
    @SerializedName("dosageNumber")
    @Expose
    private int dosageNumber;
    @SerializedName("deleted")
    @Expose
    private Boolean deleted;
    @SerializedName("medicationSchedule")
    @Expose
    private ArrayList<MedicationSchedule> medicationSchedule = null;
    @SerializedName("instructions")
    @Expose
    private ArrayList<Instruction> instructions = null;
    @SerializedName("medicine")
    @Expose
    private Medicine medicine;
    @SerializedName("selected_week_days")
    @Expose
    private boolean[] selected_week_days;
    @SerializedName("times")
    @Expose
    private ArrayList<String> times;

    public Medication() {
    }

    /**
     * instructions starts as null, so this needs a list set beforehand through Gson,
     * setInstructions, the full constructor or a parcel; otherwise add throws
     * NullPointerException.
     */
    public void addInstruction(Instruction instruction)
    {
        instructions.add(instruction);
    }


    /**
     * Only a Medication may be passed here, or the cast throws ClassCastException. Both
     * creationDate values must be non-null and begin with three numeric "-" separated parts;
     * otherwise the split, index or Integer.valueOf throws.
     */
    @Override
    public int compareTo(Object o) {
        Medication medication = (Medication) o;

        /** creation dates are parsed from their "-" separated date part */
        String otherDateText = medication.getCreationDate().split(" ")[0];
        // The parts are read as day-month-year, so text shaped like "D-M-Y hh:mm" becomes
        // CalendarDay.from(Y, M, D).
        CalendarDay otherDay = CalendarDay.from(
                Integer.valueOf(otherDateText.split("-")[2]),
                Integer.valueOf(otherDateText.split("-")[1]),
                Integer.valueOf(otherDateText.split("-")[0])
        );
        // Parsed the same way as the argument's date.
        String thisDateText = this.getCreationDate().split(" ")[0];
        CalendarDay thisDay = CalendarDay.from(
                Integer.valueOf(thisDateText.split("-")[2]),
                Integer.valueOf(thisDateText.split("-")[1]),
                Integer.valueOf(thisDateText.split("-")[0])
        );
        // Returning -1 when the other medication is older places this one first, so sorting gives
        // newest first. For example, if this one is later, other.isBefore(this) holds and -1 is
        // returned.
        if (otherDay.isBefore(thisDay)) {
            return -1;
        } else if (otherDay.isAfter(thisDay)) {
            return 1;
        } else {
            /** both dates are same */
            return 0;
        }
    }

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public Integer getClassId() {
        return classId;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public int getDosageNumber() {
        return dosageNumber;
    }

    public DosageType getDosageType() {
        return dosageType;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made by callers affect this medication.
     */
    public ArrayList<Instruction> getInstructions() {
        return instructions;
    }

    public Integer getMedicalRecordId() {
        return medicalRecordId;
    }

    public ArrayList<MedicationSchedule> getMedicationSchedule() {
        return medicationSchedule;
    }

    public Medicine getMedicine() {
        return medicine;
    }

    public boolean[] getSelected_week_days() {
        return selected_week_days;
    }

    public String getStartDate() {
        return startDate;
    }

    public Boolean getStatus() {
        return status;
    }

    public ArrayList<String> getTimes() {
        return times;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDosageNumber(int dosageNumber) {
        this.dosageNumber = dosageNumber;
    }

    public void setDosageType(DosageType dosageType) {
        this.dosageType = dosageType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstructions(ArrayList<Instruction> instructions) {
        this.instructions = instructions;
    }

    public void setMedicalRecordId(Integer medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public void setMedicationSchedule(ArrayList<MedicationSchedule> medicationSchedule) {
        this.medicationSchedule = medicationSchedule;
    }

    public void setMedicine(Medicine medicine) {
        this.medicine = medicine;
    }

    public void setSelected_week_days(boolean[] selected_week_days) {
        this.selected_week_days = selected_week_days;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTimes(ArrayList<String> times) {
        this.times = times;
    }


    /**
     * medicalRecordId, selected_week_days and times are not parameters here, so they stay null.
     */
    public Medication(Integer id, Integer accountId, Integer branchId, Integer classId, Boolean status, String creationDate, String startDate, String endDate, DosageType dosageType, int dosageNumber, Boolean deleted, ArrayList<MedicationSchedule> medicationSchedule, ArrayList<Instruction> instructions, Medicine medicine) {
        this.id = id;
        this.accountId = accountId;
        this.branchId = branchId;
        this.classId = classId;
        this.status = status;
        this.creationDate = creationDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dosageType = dosageType;
        this.dosageNumber = dosageNumber;
        this.deleted = deleted;
        this.medicationSchedule = medicationSchedule;
        this.instructions = instructions;
        this.medicine = medicine;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A zero marker byte means null, and
     * only a non-zero marker is followed by an int. For Booleans the marker is the value: 0 is
     * null, 1 is true and 2 is false. For example, status false is written as 2 and is read back
     * as 2 == 1, which is false.
     */
    protected Medication(Parcel in) {
        byte tmpId = in.readByte();
        id = tmpId == 0 ? null : in.readInt();
        byte tmpAccountId = in.readByte();
        accountId = tmpAccountId == 0 ? null : in.readInt();
        byte tmpBranchId = in.readByte();
        branchId = tmpBranchId == 0 ? null : in.readInt();
        byte tmpClassId = in.readByte();
        classId = tmpClassId == 0 ? null : in.readInt();
        byte tmpMedicalRecordId = in.readByte();
        medicalRecordId = tmpMedicalRecordId == 0 ? null : in.readInt();
        byte tmpStatus = in.readByte();
        status = tmpStatus == 0 ? null : tmpStatus == 1;
        creationDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        dosageType = in.readParcelable(DosageType.class.getClassLoader());
        dosageNumber = in.readInt();
        byte tmpDeleted = in.readByte();
        deleted = tmpDeleted == 0 ? null : tmpDeleted == 1;
        // writeTypedList records a null list, so a list that was null before parceling comes back
        // null here rather than empty.
        medicationSchedule = in.createTypedArrayList(MedicationSchedule.CREATOR);
        instructions = in.createTypedArrayList(Instruction.CREATOR);
        medicine = in.readParcelable(Medicine.class.getClassLoader());
        selected_week_days = in.createBooleanArray();
        times = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable Integer is written as presence byte 1 followed by the int, or as byte 0
        // with no int, which matches the checks in the Parcel constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        if (accountId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(accountId);
        }
        if (branchId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(branchId);
        }
        if (classId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(classId);
        }
        if (medicalRecordId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(medicalRecordId);
        }
        // Encodes the Boolean in one byte: null is 0, true is 1 and false is 2.
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
        dest.writeString(creationDate);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeParcelable(dosageType, flags);
        dest.writeInt(dosageNumber);
        dest.writeByte((byte) (deleted == null ? 0 : deleted ? 1 : 2));
        dest.writeTypedList(medicationSchedule);
        dest.writeTypedList(instructions);
        dest.writeParcelable(medicine, flags);
        dest.writeBooleanArray(selected_week_days);
        dest.writeStringList(times);
    }

    /**
     * Android finds this field by name when unparceling a Medication, including entries inside
     * typed lists.
     */
    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
