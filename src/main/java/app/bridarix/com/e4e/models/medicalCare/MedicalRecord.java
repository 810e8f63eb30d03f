/*
 * Gson model of one medical record and its three optional parts. The JSON decides which of
 * prescription, incident or checkup is set, and the getters return null for the others. The record
 * is Serializable, so every object reached from it (Prescription, Incident, CheckupReport and the
 * medication elements) must also be Serializable, or serializing the record fails.
 */
package app.bridarix.com.e4e.models.medicalCare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A medical record: a prescription, an incident or a checkup. createdBy tells where it was
 * made: "mob" (the app) or "web".
 */
public class MedicalRecord implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("createdBy")
    @Expose
    private String createdBy;
    @SerializedName("prescription")
    @Expose
    private Prescription prescription;
    @SerializedName("incident")
    @Expose
    private Incident incident;
    @SerializedName("checkup")
    @Expose
    private CheckupReport checkup;

    public Integer getId() {
        return id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public Incident getIncident() {
        return incident;
    }

    public CheckupReport getCheckup() {
        return checkup;
    }

    public static class Prescription implements Serializable {

        @SerializedName("medications")
        @Expose
        private ArrayList<Medication> medications = null;

        public ArrayList<Medication> getMedications() {
            return medications;
        }
    }
}
