/*
 * Builds a read-only page for one medical record taken from the fragment's serialized arguments,
 * showing a title in the toolbar and a date and description in two text views. The kind of record
 * is chosen by which part is present: incident first, then checkup, and otherwise the
 * prescription's medications.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.models.medicalCare.MedicalRecord;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecordObject;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;

/**
 * One medical record created by the school ("medical_record_object"): its incident, its checkup
 * or else its prescription's medications. Read only.
 */
public class MedicalCareWebDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_care_web_details, container, false);
        // The argument under this key must hold a MedicalRecordObject.
        MedicalRecord record = ((MedicalRecordObject) getArguments().getSerializable("medical_record_object")).getMedicalRecord();

        String title, date, description;
        // When a record carries both an incident and a checkup, the incident is the one shown.
        if (record.getIncident() != null) {
            title = getString(R.string.mc_incident);
            date = record.getIncident().getIncidentDate();
            description = record.getIncident().getDescription();
        } else if (record.getCheckup() != null) {
            title = getString(R.string.mc_checkup);
            date = record.getCheckup().getCheckupDate();
            description = record.getCheckup().getDescription();
        } else {
            title = getString(R.string.medications_more_title);
            // The prescription branch shows no date, so the date view is set to empty text.
            date = "";
            StringBuilder medications = new StringBuilder();
            // With no prescription either, the page shows the medications title over an empty
            // description.
            if (record.getPrescription() != null) {
                for (Medication m : record.getPrescription().getMedications()) {
                    // Each medication becomes one line: its name and a colon, the dosage number
                    // and type, then its schedule joined by AppUtils.joinItems with ", " and 2,
                    // and a newline.
                    medications.append(m.getMedicine().getName()).append(": ").append(m.getDosageNumber()).append(' ')
                            .append(m.getDosageType().getType()).append(", ").append(AppUtils.joinItems(m.getMedicationSchedule(), ", ", 2)).append('\n');
                }
            }
            description = medications.toString();
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) view.findViewById(R.id.date)).setText(date);
        ((TextView) view.findViewById(R.id.description)).setText(description);
        return view;
    }
}
