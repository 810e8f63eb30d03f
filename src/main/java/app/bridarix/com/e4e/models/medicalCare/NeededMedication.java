/*
 * Parcelable bundle of three references describing one dose due today: the Medication, the
 * schedule entry and the notification state for that dose. It is built in code rather than parsed.
 * writeToParcel writes each reference as a nested Parcelable, and the Parcel constructor reads
 * them back in the same order. The writeParcelable calls require all three types to implement
 * Parcelable at compile time.
 */
package app.bridarix.com.e4e.models.medicalCare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dose due today: a medication with one of its schedules (built by MedicalCareMainFragment,
 * not read from JSON).
 */
public class NeededMedication implements Parcelable {

    private Medication medication;
    private MedicationSchedule medicationSchedule;
    /**
     * Stored apart from medicationSchedule, so it need not be the same object that the schedule's
     * own getMedicationNotification returns.
     */
    private MedicationSchedule.MedicationNotification medicationNotification;

    public NeededMedication(Medication medication, MedicationSchedule medicationSchedule, MedicationSchedule.MedicationNotification medicationNotification) {
        this.medication = medication;
        this.medicationSchedule = medicationSchedule;
        this.medicationNotification = medicationNotification;
    }

    public Medication getMedication() {
        return medication;
    }

    public MedicationSchedule getMedicationSchedule() {
        return medicationSchedule;
    }

    public MedicationSchedule.MedicationNotification getMedicationNotification() {
        return medicationNotification;
    }

    protected NeededMedication(Parcel in) {
        medication = in.readParcelable(Medication.class.getClassLoader());
        medicationSchedule = in.readParcelable(MedicationSchedule.class.getClassLoader());
        // MedicationNotification is nested in MedicationSchedule, so that class's loader resolves
        // it; a null written here reads back as null.
        medicationNotification = in.readParcelable(MedicationSchedule.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(medicationSchedule, flags);
        dest.writeParcelable(medicationNotification, flags);
    }

    public static final Creator<NeededMedication> CREATOR = new Creator<NeededMedication>() {
        @Override
        public NeededMedication createFromParcel(Parcel in) {
            return new NeededMedication(in);
        }

        @Override
        public NeededMedication[] newArray(int size) {
            return new NeededMedication[size];
        }
    };
}
