/*
 * Shows one list of medical care entries under a toolbar titled from the arguments, and picks
 * which parcelable list to read from the view_id argument. The same view_id goes to
 * MedicalCareAdapter together with the items, so the adapter can render the matching kind of
 * entry.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.adapters.MedicalCareAdapter;

import com.bridarix.ladybird.R;

import java.util.ArrayList;

/**
 * The history the overview's "more" buttons open: view_id 1 other medications
 * ("medication_more"), 2 past incidents ("incident_more"), 3 past checkups
 * ("checkup_report_more"). A tap on an entry opens it.
 */
public class MedicalCareMoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_care_list, container, false);
        // The fragment must be created with arguments, because the next line reads from this
        // Bundle without a check.
        Bundle arguments = getArguments();
        int viewId = arguments.getInt("view_id");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(arguments.getString("view_title"));
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any view_id other than 1 or 2, including a missing one read as 0, falls through to the
        // checkup list; for example, 3 selects checkup_report_more.
        String key = viewId == 1 ? "medication_more" : viewId == 2 ? "incident_more" : "checkup_report_more";
        // May be null when the chosen key was never put in the arguments; it is handed to the
        // adapter unchanged.
        ArrayList<Parcelable> items = arguments.getParcelableArrayList(key);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(new MedicalCareAdapter(activity, this, viewId, items));
        return view;
    }
}
