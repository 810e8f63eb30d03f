/*
 * Shows the selected student's medical records as three cards: today's needed medications, today's
 * incidents and today's doctor checkups. loadMedicalRecords fetches every record into the shared
 * medicalRecords list. On success, displayMedications, displayCheckups and displayIncidents each
 * split that list into a "today" list, which goes to its card adapter, and an "other" or "past"
 * list, which is sorted and opened through the card's more button. How many incidents fall on
 * today then picks the happy or sad mood face. The floating menu can add a medication, which first
 * chains three lookup requests, and can request a checkup. A broadcast receiver, the AppConstants
 * visibility flag and the cancelling of pending calls in onDestroy follow the fragment lifecycle.
 */
package app.bridarix.com.e4e.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.adapters.MedicalCareAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.AccountFeatures;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.interfaces.AutoCompleteSuggestion;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.medicalCare.CheckupReport;
import app.bridarix.com.e4e.models.medicalCare.DosageType;
import app.bridarix.com.e4e.models.medicalCare.Incident;
import app.bridarix.com.e4e.models.medicalCare.Instruction;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecord;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecordObject;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.medicalCare.MedicationSchedule;
import app.bridarix.com.e4e.models.medicalCare.Medicine;
import app.bridarix.com.e4e.models.medicalCare.NeededMedication;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;
import app.bridarix.com.e4e.view.MaxSizedRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.q42.android.scrollingimageview.ScrollingImageView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import timber.log.Timber;
import com.gc.materialdesign.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.AbstractPartial;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the swipe refresh listener, so a swipe reloads with refresh=true, and as the LoadingView
 * that loadNewMedicationForm uses to cover the screen.
 */
public class MedicalCareMainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadingView {

    @BindView(R.id.scroll_view_h) ScrollingImageView happyScrollingImageView;
    @BindView(R.id.scroll_view_s) ScrollingImageView sadScrollingImageView;
    /**
     * Each of the three card views holds a card_title, a recyclerView and a btn_more;
     * CardViewHolder binds the first two, and the rest of the class reaches btn_more through
     * findViewById.
     */
    @BindView(R.id.needed_medications_view) View neededMedicationsView;
    @BindView(R.id.current_incidents_view) View currentIncidentsView;
    @BindView(R.id.doctor_checkups_view) View doctorCheckupsView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the profileImage loaded in setupViews and the fab_app_bar button whose image
     * updateMoodFace swaps.
     */
    @BindView(R.id.photo_header_container) View photoHeader;
    /**
     * Becomes visible while the floating menu is expanded, and tapping it collapses the menu.
     */
    @BindView(R.id.shadow_view) View shadowView;
    @BindView(R.id.frame_layout) FrameLayout frameLayout;
    /**
     * Shown by showLoading over frameLayout, whose views stay disabled until hideLoading.
     */
    @BindView(R.id.loading_frame_layout) FrameLayout loadingFrameLayout;
    @BindView(R.id.floating_menu) FloatingActionsMenu floatingActionsMenu;

    private String logTag = MedicalCareMainFragment.class.getSimpleName();

    /**
     * Created once in onCreate and registered only from onResume to onPause, so a MEDICAL_CARE
     * broadcast reloads the records only while the fragment is in that window.
     */
    private BroadcastReceiver medicalCareReceiver;

    /**
     * The one source for the three display methods; a successful load replaces its contents in
     * place with clear and addAll.
     */
    private ArrayList<MedicalRecordObject> medicalRecords = new ArrayList<>();

    /**
     * Each display method swaps these fields for new ArrayList instances on every run. The
     * adapters were built with the first instances, so each display method passes its new today
     * list to setItems, while the more buttons read the current other or past field when clicked.
     */
    private ArrayList<Parcelable> neededMedications = new ArrayList<>();
    private ArrayList<Parcelable> otherMedications = new ArrayList<>();
    private ArrayList<Parcelable> todayIncidents = new ArrayList<>();
    private ArrayList<Parcelable> pastIncidents = new ArrayList<>();
    private ArrayList<Parcelable> todayCheckups = new ArrayList<>();
    private ArrayList<Parcelable> pastCheckups = new ArrayList<>();

    /**
     * Filled in turn by the loadNewMedicationForm chain and sent as parcelable lists to
     * MedicalCareEditActivity.
     */
    final ArrayList<DosageType> dosageTypes = new ArrayList<>();
    final ArrayList<AutoCompleteSuggestion> instructions = new ArrayList<>();
    final ArrayList<AutoCompleteSuggestion> medicines = new ArrayList<>();

    /**
     * Null until setupViews runs setupRecyclerView; every load callback and the refresh runnable
     * call methods on all three.
     */
    private MedicalCareAdapter neededMedicationsAdapter = null;
    private MedicalCareAdapter incidentsAdapter = null;
    private MedicalCareAdapter checkupsAdapter = null;

    /**
     * Kept so onDestroy can cancel any request still pending; each new load or form request
     * overwrites its field.
     */
    private Call<List<MedicalRecordObject>> medicalRecordsCall;
    private Call<List<Medicine>> medicinesCall;
    private Call<List<Instruction>> instructionsCall;
    private Call<List<DosageType>> dosageTypesCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A broadcast reloads as a refresh, so the spinner shows and the cards switch to their
        // loading state.
        medicalCareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    loadMedicalRecords(true);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_medical_care_main, container, false);
        ButterKnife.bind(this, view);

        // Any stored value other than "happy", including an unknown one, shows the sad face.
        String mood_pref = AppUtils.getActivityPreferences(getActivity()).getString("student_mood", "happy");

        if (mood_pref.equals("happy")) { updateMoodFace("happy"); }
        else { updateMoodFace("sad"); }

        try {
            // The first load runs without the refresh spinner; it is enqueued before setupViews
            // creates the adapters that its callback uses.
            loadMedicalRecords(false);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Must create the three adapters before any load callback or posted refresh runnable runs.
        setupViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants.isMedicalCareVisible = true;
        // Registered only between onResume and onPause, so a broadcast sent while the fragment is
        // paused triggers no reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(medicalCareReceiver, new IntentFilter("com.bridarix.app.MEDICAL_CARE"));

        // Reloads on every resume when a network is available; offline, only an indefinite
        // snackbar is shown, and onDestroy dismisses it.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                loadMedicalRecords(false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (isAdded()) {
                SnackbarUtils.showIndefiniteSnackbar(getString(R.string.error_no_internet_connection), getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart as well as onResume; onPause, onDetach and onDestroy all clear it.
        AppConstants.isMedicalCareVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppConstants.isMedicalCareVisible = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(medicalCareReceiver);
    }

    @Override
    public void onDetach() {
        AppConstants.isMedicalCareVisible = false;
        super.onDetach();
    }

    /**
     * Cancels each pending request and drops its reference before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        SnackbarUtils.dismissSnackbar();
        AppConstants.isMedicalCareVisible = false;
        if (medicalRecordsCall != null) {
            medicalRecordsCall.cancel();
            medicalRecordsCall = null;
        }
        if (medicinesCall != null) {
            medicinesCall.cancel();
            medicinesCall = null;
        }
        if (instructionsCall != null) {
            instructionsCall.cancel();
            instructionsCall = null;
        }
        if (dosageTypesCall != null) {
            dosageTypesCall.cancel();
            dosageTypesCall = null;
        }
        super.onDestroy();
    }

    /**
     * Requests the records and, on success, rebuilds all three cards and the mood face. With
     * refresh=true it also shows the spinner and puts the adapters into their loading state, and a
     * failure then shows the refresh error instead of the network error.
     */
    private void loadMedicalRecords(final boolean refresh) throws ParseException {
        // Swiping stays off for the whole load; only a successful response turns it back on.
        swipeRefreshLayout.setEnabled(false);
        if (refresh) {
            // Posted so that it runs after this method returns, which is after the
            // setRefreshing(false) at its end.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
                    neededMedicationsAdapter.setLoading(true);
                    neededMedicationsAdapter.notifyDataSetChanged();
                    incidentsAdapter.setLoading(true);
                    incidentsAdapter.notifyDataSetChanged();
                    checkupsAdapter.setLoading(true);
                    checkupsAdapter.notifyDataSetChanged();
                }
            });
        }

        // Each error snackbar carries this listener, and a retry always reloads as a refresh.
        final View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadMedicalRecords(true);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        // The request is keyed by the access token, the selected student's class, id and branch,
        // and an account id. The account id is parsed from a string resource, so a non-integer
        // value throws NumberFormatException here.
        medicalRecordsCall = App.getAuthService().getMedicalRecords(
                AppConstants.accessToken, AppConstants.selectedStudent.getClasses().getId(),
                AppConstants.selectedStudent.getId(), AppConstants.selectedStudent.getBranchId(),
                Integer.parseInt(getResources().getString(R.string.accountID)));

        medicalRecordsCall.enqueue(new Callback<List<MedicalRecordObject>>() {
            @Override
            public void onResponse (Call<List<MedicalRecordObject>> call, Response<List<MedicalRecordObject>> response) {

                // Both checks can pass for one response, so both lines may be logged.
                if (response.raw().cacheResponse() != null) { Timber.d("RESPONSE FROM CACHE: getMedicalRecords"); }
                if (response.raw().networkResponse() != null) { Timber.d("RESPONSE FROM SERVER: getMedicalRecords"); }

                if (response.isSuccessful()) {
                    List<MedicalRecordObject> medicalRecords = response.body();
                    MedicalCareMainFragment.this.medicalRecords.clear();
                    MedicalCareMainFragment.this.medicalRecords.addAll(medicalRecords);

                    // Separate try blocks, so a ParseException in one display method does not stop
                    // the later ones.
                    try {
                        displayMedications();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        displayCheckups();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Must run before the mood is chosen, since the mood reads the todayIncidents
                    // list this call rebuilds.
                    displayIncidents();

                    // The mood face turns sad as soon as there is an incident today
                    String mood = ((todayIncidents.size() == 0) ? "happy" : "sad");
                    updateMoodFace(mood);

                    // Only this path turns swiping back on.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    // An HTTP error status leaves swiping off and clears the loading state; the
                    // snackbar's retry is then the way to reload.
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                    neededMedicationsAdapter.setLoading(false);
                    neededMedicationsAdapter.notifyDataSetChanged();
                    incidentsAdapter.setLoading(false);
                    incidentsAdapter.notifyDataSetChanged();
                    checkupsAdapter.setLoading(false);
                    checkupsAdapter.notifyDataSetChanged();
                    Timber.d(response.toString());
                    if (isAdded()) { SnackbarUtils.showShortActionSnackbar(getString(R.string.error_network), getActivity(), getString(R.string.retry), retryListener); }
                }
            }

            @Override
            public void onFailure(Call<List<MedicalRecordObject>> call, Throwable t) {
                // A transport failure, a cancelled call among them, ends the same way as an error
                // status. The message differs only by whether this was a refresh.
                if (t != null) { if (t.getMessage() != null) { Timber.tag(logTag).d(t.getMessage()); } }
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(false);
                neededMedicationsAdapter.setLoading(false);
                neededMedicationsAdapter.notifyDataSetChanged();
                incidentsAdapter.setLoading(false);
                incidentsAdapter.notifyDataSetChanged();
                checkupsAdapter.setLoading(false);
                checkupsAdapter.notifyDataSetChanged();
                if (refresh) {
                    if (isAdded()) { SnackbarUtils.showShortActionSnackbar(getString(R.string.error_refresh), getActivity(), getString(R.string.retry), retryListener); }
                }
                else if (isAdded()) { SnackbarUtils.showShortActionSnackbar(getString(R.string.error_network), getActivity(), getString(R.string.retry), retryListener); }
            }
        });
        // This runs right after enqueue, before any response. During a refresh, the posted
        // runnable runs later and switches the spinner back on. Every response and failure hides it
        // again.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Splits every prescribed medication into needed-today entries and the rest. Take a Tuesday
     * and an active medication whose first schedule has Tuesday set and which has schedules at
     * "08:00:00" and "14:30:00". It adds two NeededMedication entries, one per schedule, sorted by
     * time. If the status is null or false, or the first schedule does not have today set, the
     * medication goes once into otherMedications.
     */
    private void displayMedications() throws ParseException {
        otherMedications = new ArrayList<>();
        neededMedications = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        for (MedicalRecordObject obj : medicalRecords) {
            MedicalRecord medicalRecord = obj.getMedicalRecord();

            if (medicalRecord.getPrescription() != null) {
                List<Medication> medications = medicalRecord.getPrescription().getMedications();
                for (Medication m : medications) {
                    if (m == null) { continue; }
                    // Each medication is tagged with the id of the record it came from.
                    m.setMedicalRecordId(medicalRecord.getId());
                    List<MedicationSchedule> medicationSchedules = m.getMedicationSchedule();
                    // Only the first schedule's weekday flags decide whether the medication is due
                    // today, so the list must hold at least one schedule.
                    MedicationSchedule schedule = medicationSchedules.get(0);
                    boolean scheduledToday = false;
                    Boolean status = m.getStatus();
                    if (status != null && status) {
                        // Only Sunday to Thursday can be scheduled days
                        switch (day) {
                            case (Calendar.SUNDAY): scheduledToday = schedule.getSunday(); break;
                            case (Calendar.MONDAY): scheduledToday = schedule.getMonday(); break;
                            case (Calendar.TUESDAY): scheduledToday = schedule.getTuesday(); break;
                            case (Calendar.WEDNESDAY): scheduledToday = schedule.getWednesday(); break;
                            case (Calendar.THURSDAY): scheduledToday = schedule.getThursday(); break;
                        }
                        if (scheduledToday) {
                            for (MedicationSchedule schedule_i : medicationSchedules) {
                                Parcelable med = new NeededMedication(m, schedule_i, schedule_i.getMedicationNotification());
                                neededMedications.add(med);
                            }
                        } else { otherMedications.add(m); }
                    } else { otherMedications.add(m); }
                }
            }
        }

        // The list is never null here; the max height is set only when at least one medication is
        // due today.
        if (neededMedications != null && neededMedications.size() != 0) {
            ((MaxSizedRecyclerView) neededMedicationsView.findViewById(R.id.recyclerView)).setMaxHeight(270);
        }

        // The more button is enabled exactly when there is at least one medication that is not due
        // today.
        if (otherMedications.size() == 0) { neededMedicationsView.findViewById(R.id.btn_more).setEnabled(false); }
        else { neededMedicationsView.findViewById(R.id.btn_more).setEnabled(true); }

        // Sorts by each entry's own schedule time, earliest first: "08:00:00" sorts before
        // "14:30:00". A time not in HH:mm:ss form makes DateTime.parse throw.
        Collections.sort(neededMedications, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable parcelable, Parcelable parcelable1) {
                NeededMedication firstMed = (NeededMedication) parcelable;
                NeededMedication secondMed = (NeededMedication) parcelable1;
                String first = firstMed.getMedicationSchedule().getTime();
                AbstractPartial firstDate = DateTime.parse(first, DateTimeFormat.forPattern("HH:mm:ss")).toLocalTime();
                String second = secondMed.getMedicationSchedule().getTime();
                LocalTime secondDate = DateTime.parse(second, DateTimeFormat.forPattern("HH:mm:ss")).toLocalTime();
                if (firstDate.isBefore(secondDate)) { return -1; }
                else if (firstDate.isAfter(secondDate)) { return 1; }
                else { return 0; }
            }
        });

        // Takes the date part of each creation date, before the first space, splits it on '-' and
        // reads fields 2, 1 and 0 as day, month and year. It returns -1 when the second date is
        // before the first, so the list ends up in descending order.
        Collections.sort(otherMedications, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable parcelable, Parcelable parcelable1) {
                String first = ((Medication) parcelable).getCreationDate();
                String firstD = first.split(" ")[0];
                String day = firstD.split("-")[2];
                String month = firstD.split("-")[1];
                String year = firstD.split("-")[0];
                CalendarDay firstDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                String second = ((Medication) parcelable1).getCreationDate();
                String secondD = second.split(" ")[0];
                day = secondD.split("-")[2];
                month = secondD.split("-")[1];
                year = secondD.split("-")[0];
                CalendarDay secondDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                if (secondDate.isBefore(firstDate)) { return -1; }
                else if (secondDate.isAfter(firstDate)) { return 1; }
                else { return 0; }
            }
        });

        // Only the needed entries go to the card; otherMedications is reached through the more
        // button.
        neededMedicationsAdapter.setItems(neededMedications);
        neededMedicationsAdapter.setLoading(false);
        neededMedicationsAdapter.notifyDataSetChanged();
    }

    /**
     * A record's incident counts as today's when the part of its incident date before the first
     * space equals today formatted as dd-MM-yyyy. Any other incident goes to pastIncidents, which
     * is sorted in descending date order for the more button.
     */
    private void displayIncidents() {
        pastIncidents = new ArrayList<>();
        todayIncidents = new ArrayList<>();
        Date currentDate = new Date();

        for (MedicalRecordObject obj : medicalRecords) {
            MedicalRecord medicalRecord = obj.getMedicalRecord();
            Incident incident = medicalRecord.getIncident();
            if (incident != null) {
                incident.setMedicalRecordId(medicalRecord.getId());
                // No Locale is passed here, so the default locale formats today's date, while
                // displayCheckups passes Locale.getDefault() explicitly.
                String currentDate_String = new SimpleDateFormat("dd-MM-yyyy").format(currentDate);
                String incidentDate_String = incident.getIncidentDate();
                String incidentDate = incidentDate_String.split(" ")[0];

                if (incidentDate.equals(currentDate_String)) { todayIncidents.add(incident); }
                else { pastIncidents.add(incident); }
            }
        }

        // The list is never null here; the max height is set only when there is an incident today.
        if (todayIncidents != null && todayIncidents.size() != 0) {
            ((MaxSizedRecyclerView) currentIncidentsView.findViewById(R.id.recyclerView)).setMaxHeight(240);
        }

        if (pastIncidents.size() == 0) { currentIncidentsView.findViewById(R.id.btn_more).setEnabled(false); }
        else { currentIncidentsView.findViewById(R.id.btn_more).setEnabled(true); }

        // Same descending date order as the other medications: the date part is split on '-' and
        // fields 2, 1 and 0 are read by position.
        Collections.sort(pastIncidents, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable parcelable, Parcelable parcelable1) {
                String first = ((Incident) parcelable).getIncidentDate();
                String firstD = first.split(" ")[0];
                String day = firstD.split("-")[2];
                String month = firstD.split("-")[1];
                String year = firstD.split("-")[0];
                CalendarDay firstDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                String second = ((Incident) parcelable1).getIncidentDate();
                String secondD = second.split(" ")[0];
                day = secondD.split("-")[2];
                month = secondD.split("-")[1];
                year = secondD.split("-")[0];
                CalendarDay secondDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                if (secondDate.isBefore(firstDate)) { return -1; }
                else if (secondDate.isAfter(firstDate)) { return 1; }
                else { return 0; }
            }
        });

        // Only today's incidents go to the card; the mood face depends on this same list.
        incidentsAdapter.setItems(todayIncidents);
        incidentsAdapter.setLoading(false);
        incidentsAdapter.notifyDataSetChanged();
    }

    /**
     * Same split as displayIncidents, with checkup dates: those equal to today's dd-MM-yyyy string
     * go to the card and the rest to pastCheckups, sorted in descending order.
     */
    private void displayCheckups() throws ParseException {
        pastCheckups = new ArrayList<>();
        todayCheckups = new ArrayList<>();
        Date currentDate = new Date();

        for (MedicalRecordObject obj : medicalRecords) {
            MedicalRecord medicalRecord = obj.getMedicalRecord();
            CheckupReport checkup = medicalRecord.getCheckup();
            if (checkup != null) {
                checkup.setMedicalRecordId(medicalRecord.getId());
                String currentDate_String = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentDate);
                String checkupDate_String = checkup.getCheckupDate();
                String checkupDate = checkupDate_String.split(" ")[0];

                if (checkupDate.equals(currentDate_String)) { todayCheckups.add(checkup); }
                else { pastCheckups.add(checkup); }
            }
        }

        if (todayCheckups != null && todayCheckups.size() != 0) {
            ((MaxSizedRecyclerView) doctorCheckupsView.findViewById(R.id.recyclerView)).setMaxHeight(240);
        }

        if (pastCheckups.size() == 0) { doctorCheckupsView.findViewById(R.id.btn_more).setEnabled(false); }
        else { doctorCheckupsView.findViewById(R.id.btn_more).setEnabled(true); }

        Collections.sort(pastCheckups, new Comparator<Parcelable>() {
            @Override
            public int compare(Parcelable parcelable, Parcelable parcelable1) {
                String first = ((CheckupReport) parcelable).getCheckupDate();
                String firstD = first.split(" ")[0];
                String day = firstD.split("-")[2];
                String month = firstD.split("-")[1];
                String year = firstD.split("-")[0];
                CalendarDay firstDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                String second = ((CheckupReport) parcelable1).getCheckupDate();
                String secondD = second.split(" ")[0];
                day = secondD.split("-")[2];
                month = secondD.split("-")[1];
                year = secondD.split("-")[0];
                CalendarDay secondDate = CalendarDay.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
                if (secondDate.isBefore(firstDate)) { return -1; }
                else if (secondDate.isAfter(firstDate)) { return 1; }
                else { return 0; }
            }
        });

        checkupsAdapter.setItems(todayCheckups);
        checkupsAdapter.setLoading(false);
        checkupsAdapter.notifyDataSetChanged();
    }

    /**
     * The id picks the adapter: 1 for needed medications, 2 for incidents and 3 for checkups. It
     * is passed on to MedicalCareAdapter, along with the list instance current at setup. Any other
     * id sets no adapter but still adds the divider.
     */
    private void setupRecyclerView(MaxSizedRecyclerView recyclerView, int id) {
        Context context = recyclerView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());

        if (id == 1) {
            neededMedicationsAdapter = new MedicalCareAdapter(getActivity(), this, 1, neededMedications);
            recyclerView.setAdapter(neededMedicationsAdapter);
        }
        else if (id == 2) {
            incidentsAdapter = new MedicalCareAdapter(getActivity(), this, 2, todayIncidents);
            recyclerView.setAdapter(incidentsAdapter);
        }
        else if (id == 3) {
            checkupsAdapter = new MedicalCareAdapter(getActivity(), this, 3, todayCheckups);
            recyclerView.setAdapter(checkupsAdapter);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setupViews() {
        // setTranslationZ exists from API 21 on, so older devices keep the header without extra
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoHeader.setTranslationZ(6);
            photoHeader.invalidate();
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor);
        // Stays off until a load succeeds.
        swipeRefreshLayout.setEnabled(false);

        CardViewHolder neededMedicationsViewHolder = new CardViewHolder(neededMedicationsView);
        neededMedicationsViewHolder.title.setText(getResources().getString(R.string.needed_medications));
        setupRecyclerView(neededMedicationsViewHolder.recyclerView, 1);
        ButtonFlat medicationsMoreButton = neededMedicationsView.findViewById(R.id.btn_more);
        medicationsMoreButton.setRippleSpeed(Utils.dpToPx(50, getResources()));
        neededMedicationsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list when clicked, so it reflects the last display run; when that list
                // is empty, the button also disables itself.
                if (otherMedications.size() == 0) {
                    v.setEnabled(false);
                    Toast.makeText(getContext(), R.string.no_history_medication, Toast.LENGTH_SHORT).show();
                }
                else {
                    Bundle args_map = new Bundle();
                    // Details views are told apart by view_id: 1 for medications, 2 for incidents
                    // and 3 for checkups. Each passes its list under its own key.
                    args_map.putInt("view_id", 1);
                    args_map.putString("view_title", getResources().getString(R.string.medications_more_title));
                    args_map.putParcelableArrayList("medication_more", otherMedications);
                    startActivity(new Intent(getActivity(),
                            MedicalCareDetailsActivity.class).putExtras(args_map));
                }
            }
        });

        CardViewHolder currentIncidentsViewHolder = new CardViewHolder(currentIncidentsView);
        currentIncidentsViewHolder.title.setText(getResources().getString(R.string.current_incidents));
        setupRecyclerView(currentIncidentsViewHolder.recyclerView, 2);
        ButtonFlat incidentsMoreButton = currentIncidentsView.findViewById(R.id.btn_more);
        incidentsMoreButton.setRippleSpeed(Utils.dpToPx(50, getResources()));
        currentIncidentsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pastIncidents.size() == 0) {
                    v.setEnabled(false);
                    Toast.makeText(getContext(), R.string.no_history_incidents, Toast.LENGTH_SHORT).show();
                }
                else {
                    Bundle args_map = new Bundle();
                    args_map.putInt("view_id", 2);
                    args_map.putString("view_title", getResources().getString(R.string.incidents_more_title));
                    args_map.putParcelableArrayList("incident_more", pastIncidents);
                    startActivity(new Intent(getActivity(),
                            MedicalCareDetailsActivity.class).putExtras(args_map));
                }
            }
        });

        CardViewHolder doctorCheckupsViewHolder = new CardViewHolder(doctorCheckupsView);
        doctorCheckupsViewHolder.title.setText(getResources().getString(R.string.doctor_checkups));
        setupRecyclerView(doctorCheckupsViewHolder.recyclerView, 3);
        ButtonFlat checkupsMoreButton = doctorCheckupsView.findViewById(R.id.btn_more);
        checkupsMoreButton.setRippleSpeed(Utils.dpToPx(50, getResources()));
        doctorCheckupsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pastCheckups.size() == 0) {
                    v.setEnabled(false);
                    Toast.makeText(getContext(), R.string.no_history_checkups, Toast.LENGTH_SHORT).show();
                }
                else {
                    Bundle args_map = new Bundle();
                    args_map.putInt("view_id", 3);
                    args_map.putString("view_title", getResources().getString(R.string.checkups_more_title));
                    args_map.putParcelableArrayList("checkup_report_more", pastCheckups);
                    startActivity(new Intent(getActivity(),
                            MedicalCareDetailsActivity.class).putExtras(args_map));
                }
            }
        });

        CircleImageView imageViewProfile = photoHeader.findViewById(R.id.profileImage);
        // Uses the default profile picture both while loading and when the image fails to load.
        Picasso.get()
                .load(AppConstants.selectedStudent.getProfileImg())
                .placeholder(R.drawable.default_profile_picture)
                .error(R.drawable.default_profile_picture)
                .into(imageViewProfile);

        floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }
        });

        FloatingActionButton addMedication = floatingActionsMenu
                .findViewById(R.id.btn_add_medication);
        addMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for a network before starting the three-request chain, which otherwise
                // covers the screen with the loading overlay.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity());
                }
                else { loadNewMedicationForm(); }
            }
        });

        // The request-checkup button is shown if either flag is set; otherwise its visibility
        // stays as the layout sets it.
        if (AppConstants.isRequestCheckupActivated || AccountFeatures.getInstance().getRequestCheckupActivated()) {
            FloatingActionButton requestCheckup = floatingActionsMenu
                    .findViewById(R.id.btn_request_checkup);
            requestCheckup.setVisibility(View.VISIBLE);
            requestCheckup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args_map = new Bundle();
                    // view_id 6 opens MedicalCareEditActivity as a checkup request; the
                    // new-medication form uses 4.
                    args_map.putInt("view_id", 6);
                    args_map.putString("view_title", getString(R.string.request_checkup));
                    floatingActionsMenu.collapse();
                    Intent intent = new Intent(getActivity(), MedicalCareEditActivity.class);
                    startActivity(intent.putExtras(args_map));
                }
            });
        }

        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.setVisibility(View.GONE);
                floatingActionsMenu.collapse();
            }
        });
    }

    /**
     * Chains three requests, each started only after the previous one succeeds: medicines, then
     * instructions, then dosage types. The overlay stays up for the whole chain. Any error status
     * or failure hides it and shows a network snackbar. Only full success collapses the menu and
     * opens MedicalCareEditActivity with all three lists.
     */
    public void loadNewMedicationForm() {
        showLoading();
        medicinesCall = App.getService().getMedicines(AppConstants.accessToken);

        medicinesCall.enqueue(new Callback<List<Medicine>>() {
            @Override
            public void onResponse(Call<List<Medicine>> call, Response<List<Medicine>> response) {
                if (response.isSuccessful()) {
                    // These lists are cleared before each fill, so a second call does not add to
                    // the entries that an earlier call loaded.
                    medicines.clear();
                    medicines.addAll(response.body());

                    // Stored in its field so onDestroy can cancel it if it is still pending.
                    instructionsCall = App.getService().getInstructions(AppConstants.accessToken);

                    instructionsCall.enqueue(new Callback<List<Instruction>>() {
                        @Override
                        public void onResponse(Call<List<Instruction>> call, Response<List<Instruction>> response) {
                            if (response.isSuccessful()) {
                                instructions.clear();
                                instructions.addAll(response.body());

                                dosageTypesCall = App.getService().getDosageTypes(AppConstants.accessToken);

                                dosageTypesCall.enqueue(new Callback<List<DosageType>>() {
                                    @Override
                                    public void onResponse(Call<List<DosageType>> call, Response<List<DosageType>> response) {
                                        if (response.isSuccessful()) {
                                            dosageTypes.clear();
                                            dosageTypes.addAll(response.body());

                                            Bundle args_map = new Bundle();
                                            args_map.putInt("view_id", 4);
                                            args_map.putString("view_title", getString(R.string.new_medication));
                                            args_map.putParcelableArrayList("medicines", medicines);
                                            args_map.putParcelableArrayList("instructions", instructions);
                                            args_map.putParcelableArrayList("dosage_types", dosageTypes);
                                            // The menu is collapsed before the edit screen starts,
                                            // so it is closed when the user returns.
                                            floatingActionsMenu.collapse();
                                            Intent intent = new Intent(getActivity(), MedicalCareEditActivity.class);
                                            startActivity(intent.putExtras(args_map));
                                            hideLoading();
                                        } else {
                                            hideLoading();
                                            if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<DosageType>> call, Throwable t) {
                                        if (t != null) { if (t.getMessage() != null) { Timber.tag(logTag).d(t.getMessage()); } }
                                        hideLoading();
                                        if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
                                    }
                                });
                            } else {
                                hideLoading();
                                if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
                            }
                        }
                        @Override
                        public void onFailure(Call<List<Instruction>> call, Throwable t) {
                            if (t != null) { if (t.getMessage() != null) { Timber.tag(logTag).d(t.getMessage()); } }
                            hideLoading();
                            if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
                        }
                    });
                } else {
                    hideLoading();
                    if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
                }
            }
            @Override
            public void onFailure(Call<List<Medicine>> call, Throwable t) {
                if (t != null) { if (t.getMessage() != null) { Timber.tag(logTag).d(t.getMessage()); } }
                hideLoading();
                if (isAdded()) { SnackbarUtils.showShortSnackbar(getString(R.string.error_network), getActivity()); }
            }
        });
    }

    @Override
    public void showLoading() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(frameLayout);
    }

    @Override
    public void hideLoading() {
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(frameLayout);
    }

    /**
     * Binds each card's title and list through the generated ViewBinding. The Unbinder is not
     * kept, so nothing ever unbinds the holder.
     */
    static class CardViewHolder {

        @BindView(R.id.card_title) TextView title;
        @BindView(R.id.recyclerView) MaxSizedRecyclerView recyclerView;

        private CardViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Shows the face image and the scrolling image for "happy" or "sad", stopping and hiding the
     * other scrolling image. Any other string changes nothing.
     */
    public void updateMoodFace(String mood) {
        if (mood.equals("happy")) {
            ImageButton fabButton = photoHeader.findViewById(R.id.fab_app_bar);
            fabButton.setImageResource(R.drawable.happy_face);
            sadScrollingImageView.stop();
            sadScrollingImageView.setVisibility(View.GONE);
            happyScrollingImageView.setVisibility(View.VISIBLE);
            happyScrollingImageView.start();
        } else if (mood.equals("sad")) {
            ImageButton fabButton = photoHeader.findViewById(R.id.fab_app_bar);
            fabButton.setImageResource(R.drawable.sad_face);
            happyScrollingImageView.stop();
            happyScrollingImageView.setVisibility(View.GONE);
            sadScrollingImageView.setVisibility(View.VISIBLE);
            sadScrollingImageView.start();
        }
    }

    @Override
    public void onRefresh() {
        try {
            loadMedicalRecords(true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
