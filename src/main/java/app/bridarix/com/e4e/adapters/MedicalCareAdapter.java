/*
 * Backs one medical-care list whose row format depends on the type fixed at construction. The
 * owner swaps the data with setItems and toggles loading with setLoading. Neither call notifies
 * the RecyclerView, so the owner must call notifyDataSetChanged afterwards. On a tap, open wraps
 * the entry in a minimal medical record built through Gson. It then hands that record to a hosting
 * MedicalCareDetailsCallback or starts MedicalCareDetailsActivity with the same arguments.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.fragments.MedicalCareMoreFragment;
import app.bridarix.com.e4e.interfaces.MedicalCareDetailsCallback;
import app.bridarix.com.e4e.models.medicalCare.CheckupReport;
import app.bridarix.com.e4e.models.medicalCare.Incident;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecordObject;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.medicalCare.NeededMedication;

import com.bridarix.ladybird.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The rows of one medical-care list: type 1 medications (NeededMedication or Medication), 2
 * incidents, 3 checkups. A tap opens the entry in MedicalCareDetailsActivity (view_id 7):
 * medications as created on mobile (editable), incidents and checkups as created by the school.
 */
public class MedicalCareAdapter extends RecyclerView.Adapter<MedicalCareAdapter.ViewHolder> {
    private final FragmentActivity activity;
    private final Fragment fragment;
    private final int type;
    /**
     * Must not be null, because getItemCount calls isEmpty on it. For type 1 each element is a
     * NeededMedication or a Medication, for type 2 an Incident, and for any other type a
     * CheckupReport.
     */
    private ArrayList<Parcelable> items;
    /**
     * While true, the list shows a single loading row, whatever items holds.
     */
    private boolean loading;

    public MedicalCareAdapter(FragmentActivity activity, Fragment fragment, int type, ArrayList<Parcelable> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.items = items;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_care_item, parent, false));
    }

    /** While loading, or with nothing to show, the list holds one row saying so. */
    @Override
    public int getItemCount() {
        return loading || items.isEmpty() ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cleared first, so a placeholder row, which may be a recycled data row, keeps no listener
        // from before.
        holder.itemView.setOnClickListener(null);
        if (loading || items.isEmpty()) {
            holder.title.setText(loading ? R.string.mc_loading : R.string.empty_state_nothing_here);
            holder.subtitle.setText("");
            return;
        }
        final Parcelable item = items.get(position);
        if (type == 1) {
            Medication medication = item instanceof NeededMedication ? ((NeededMedication) item).getMedication() : (Medication) item;
            holder.title.setText(medication.getMedicine().getName());
            // For example, dosage number 2 with dosage type "tablet" gives "2 tablet".
            String dosage = medication.getDosageNumber() + " " + medication.getDosageType().getType();
            // A scheduled dose starts with the first five characters of its time, so hh:mm:ss
            // becomes hh:mm, followed by two spaces and the dosage. A plain medication puts the
            // dosage first, then the start date cut at its first space, which drops any time of
            // day.
            holder.subtitle.setText(item instanceof NeededMedication
                    ? ((NeededMedication) item).getMedicationSchedule().getTime().substring(0, 5) + "  " + dosage
                    : dosage + "  " + medication.getStartDate().split(" ")[0]);
        } else if (type == 2) {
            holder.title.setText(((Incident) item).getIncidentDate());
            holder.subtitle.setText(((Incident) item).getDescription());
        } else {
            holder.title.setText(((CheckupReport) item).getCheckupDate());
            holder.subtitle.setText(((CheckupReport) item).getDescription());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
    }

    /**
     * Builds the arguments the details screen receives: a created_by flag, the wrapped record and,
     * for medications, whether the tap came from MedicalCareMoreFragment.
     */
    private void open(Parcelable item) {
        Bundle args = new Bundle();
        if (type == 1) {
            // A scheduled dose opens its underlying Medication, so both kinds of medication row
            // open the same kind of record.
            Medication medication = item instanceof NeededMedication ? ((NeededMedication) item).getMedication() : (Medication) item;
            args.putBoolean("created_by_mob", true);
            // For example, record id 12 gives
            // {"medicalRecord":{"id":12,"prescription":{"medications":[medication]}}}, a list
            // holding just this one entry.
            args.putSerializable("medical_record_object", record(medication.getMedicalRecordId(), "prescription",
                    Collections.singletonMap("medications", Collections.singletonList(medication))));
            boolean fromMore = fragment instanceof MedicalCareMoreFragment;
            args.putBoolean("fromMedicalCareMoreFragment", fromMore);
            // Only a MedicalCareMoreFragment forwards its medication_more list, taken from its own
            // arguments, so that fragment must have been created with that key.
            if (fromMore) args.putParcelableArrayList("medication_more", fragment.getArguments().getParcelableArrayList("medication_more"));
        } else {
            args.putBoolean("created_by_web", true);
            // School-created entries sit directly under "incident" or "checkup" and are not
            // wrapped in a list.
            args.putSerializable("medical_record_object", type == 2
                    ? record(((Incident) item).getMedicalRecordId(), "incident", item)
                    : record(((CheckupReport) item).getMedicalRecordId(), "checkup", item));
        }
        // Inside the details screen the record opens in place; from the overview in a new one.
        if (activity instanceof MedicalCareDetailsCallback) {
            ((MedicalCareDetailsCallback) activity).showEntry(7, R.string.medical_care, null, args);
        } else {
            // Only the new-activity path puts view_id into the arguments. The callback path passes
            // 7 as a parameter instead.
            args.putInt("view_id", 7);
            activity.startActivity(new Intent(activity, MedicalCareDetailsActivity.class).putExtras(args));
        }
    }

    /** The medical record holding just this entry, as the details screens read it. */
    private static MedicalRecordObject record(Integer medicalRecordId, String part, Object entry) {
        // Builds MedicalRecordObject through Gson's field mapping by going through JSON and back.
        // A null medicalRecordId becomes a JSON null, and fields of the entry that the record
        // model does not declare are ignored.
        Gson gson = new Gson();
        JsonObject record = new JsonObject();
        record.addProperty("id", medicalRecordId);
        record.add(part, gson.toJsonTree(entry));
        JsonObject object = new JsonObject();
        object.add("medicalRecord", record);
        // Uses a default Gson, so @Expose markings on the models do not limit which fields get
        // copied.
        return gson.fromJson(object, MedicalRecordObject.class);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
        }
    }
}
