/*
 * Binds one row per medication of a prescription, filling the name, dosage, start and end dates,
 * schedule days and times, and instructions of each. The row views are looked up by id on every
 * bind, since ViewHolder keeps no references to them.
 */
package app.bridarix.com.e4e.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.ladybird.R;

import java.util.ArrayList;

/**
 * The medications of a prescription that holds several, each with all its details.
 */
public class MedicalCareDetailsItemAdapter extends RecyclerView.Adapter<MedicalCareDetailsItemAdapter.ViewHolder> {
    private final AppCompatActivity activity;
    private final ArrayList<Parcelable> items;

    public MedicalCareDetailsItemAdapter(AppCompatActivity activity, ArrayList<Parcelable> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity's inflater and not attached, because RecyclerView adds the
        // row to the parent itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_medical_care_details_medication, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The items are held as Parcelable, so anything other than a Medication at this position
        // throws ClassCastException.
        Medication medication = (Medication) items.get(position);
        // The start date is cut at its first space, so a value of the form "day time" shows only
        // "day". An end date that is null or empty shows the continuous text instead. Days and
        // times both come from the same schedule list, joined by AppUtils.joinItems with modes 1
        // and 2. Instructions use mode 3 joined by newlines, or show the no_instructions text when
        // the list is null or empty.
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.title)).setText(medication.getMedicine().getName());
        ((TextView) v.findViewById(R.id.details_dosage)).setText(medication.getDosageNumber() + " " + medication.getDosageType().getType());
        ((TextView) v.findViewById(R.id.start_date)).setText(medication.getStartDate().split(" ")[0]);
        ((TextView) v.findViewById(R.id.end_date)).setText(medication.getEndDate() != null && medication.getEndDate().length() != 0
                ? medication.getEndDate().split(" ")[0] : activity.getString(R.string.continuous));
        ((TextView) v.findViewById(R.id.week_days)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 1));
        ((TextView) v.findViewById(R.id.times)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 2));
        ((TextView) v.findViewById(R.id.details_instructions)).setText(medication.getInstructions() == null || medication.getInstructions().size() == 0
                ? activity.getString(R.string.no_instructions) : AppUtils.joinItems(medication.getInstructions(), "\n", 3));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }
}
