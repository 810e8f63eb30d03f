/*
 * Gson wrapper holding one MedicalRecord under its medicalRecord key. It is Serializable like the
 * record, and getMedicalRecord returns null when that key is absent.
 */
package app.bridarix.com.e4e.models.medicalCare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One element of the medical records answer: {"medicalRecord": {...}}.
 */
public class MedicalRecordObject implements Serializable {

    @SerializedName("medicalRecord")
    @Expose
    private MedicalRecord medicalRecord;

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }
}
