/*
 * Shows the details of a medication record and, when the record was created on mobile, lets the
 * user edit or delete it from the toolbar menu. onCreate reads the argument flags, and
 * onCreateView picks one of three sources: a MedicalRecordObject whose first prescribed medication
 * is shown under a toolbar with a menu, a Medication passed in directly, or a record shown as an
 * empty state, a list or a single detail view. Delete checks that the start time is still ahead,
 * asks for confirmation, calls the service and then leaves the screen. Edit chains three lookups
 * and opens MedicalCareEditActivity with their results, and onActivityResult redraws the fields
 * from the edited medication. onDestroy cancels any of the four network calls still pending.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.adapters.MedicalCareDetailsItemAdapter;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.interfaces.AutoCompleteSuggestion;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.medicalCare.DosageType;
import app.bridarix.com.e4e.models.medicalCare.Instruction;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecord;
import app.bridarix.com.e4e.models.medicalCare.MedicalRecordObject;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.medicalCare.Medicine;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.bridarix.ladybird.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LoadingView so the edit lookups can swap the content frame for a loading frame. The
 * medication field is the one item that the menu, delete, edit and result handling all act on.
 */
public class MedicalCareMedicationDetailsFragment extends Fragment implements LoadingView {

    /**
     * Set from the "created_by_mob" argument. Only this mode registers the options menu, so edit
     * and delete can be reached only here.
     */
    private boolean createdByMob = false;
    /**
     * Set from "created_by_web". It takes effect only together with a non-null "medication"
     * argument, and only when createdByMob is false.
     */
    private boolean createdByWeb = false;
    /**
     * When true, a successful delete finishes the host activity instead of going back one step.
     */
    private boolean fromMedicalCareMore = false;

    /**
     * The medication shown and acted on. It is assigned in the mob, web and single-item branches
     * of onCreateView and replaced after a successful edit. It stays null in the list and
     * empty-state branches.
     */
    private Medication medication;
    /**
     * Inner record of medicalRecordObject; its id is sent with a delete and copied into the
     * medication in mob mode.
     */
    private MedicalRecord medicalRecord;
    /**
     * Read from the "medical_record_object" argument in every branch of onCreateView except the
     * web one.
     */
    private MedicalRecordObject medicalRecordObject;
    /**
     * Cached in onCreate and used to set the toolbar, build dialogs and leave the screen.
     */
    private AppCompatActivity activity;
    private Bundle arguments;

    /**
     * The four pending calls are kept in fields so onDestroy can cancel them. Each is reassigned
     * whenever its request is made.
     */
    private Call<List<Medicine>> medicinesCall;
    private Call<List<Instruction>> instructionsCall;
    private Call<List<DosageType>> dosageTypesCall;
    private Call<Void> deleteCall;

    /**
     * Bound by ButterKnife in the mob branch of onCreateView. showLoading and hideLoading switch
     * between these two frames.
     */
    @BindView(com.bridarix.ladybird.R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(com.bridarix.ladybird.R.id.loadingFrameLayout)
    FrameLayout loadingFrameLayout;

    private String logTag = MedicalCareMedicationDetailsFragment.class.getSimpleName();
    /**
     * Lookup results handed to the edit screen. They are passed with putParcelableArrayList, so
     * AutoCompleteSuggestion must be a Parcelable type, and Medicine, Instruction and DosageType
     * must be AutoCompleteSuggestion types for addAll to compile.
     */
    final ArrayList<AutoCompleteSuggestion> medicines = new ArrayList<>();
    final ArrayList<AutoCompleteSuggestion> dosageTypes = new ArrayList<>();
    final ArrayList<AutoCompleteSuggestion> instructions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored here, before onCreateView, which needs it to set the toolbar as action bar.
        activity = (AppCompatActivity) getActivity();
        // The fragment must be created with an arguments bundle; a null bundle fails on the next
        // line.
        arguments = getArguments();

        // getBoolean returns false for a missing key, so a bundle without these flags selects the
        // record-based branch in onCreateView.
        fromMedicalCareMore = arguments.getBoolean("fromMedicalCareMoreFragment");
        createdByMob = arguments.getBoolean("created_by_mob");

        if (createdByMob) {
            // Only the mobile-created view contributes the menu. onCreateOptionsMenu,
            // onPrepareOptionsMenu and onOptionsItemSelected therefore run only in this mode,
            // where medication is always set.
            setHasOptionsMenu(true);
        }

        createdByWeb = arguments.getBoolean("created_by_web");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.bridarix.ladybird.R.menu.medical_care_details, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Every branch below inflates a layout into this variable before it is returned.
        View rootView = null;

        if (createdByMob) {

            medicalRecordObject = (MedicalRecordObject) arguments.getSerializable("medical_record_object");
            // The record is read without a null check, so mob mode needs the record object to
            // carry a record with a prescription.
            medicalRecord = medicalRecordObject.getMedicalRecord();

            rootView = inflater.inflate(com.bridarix.ladybird.R.layout.fragment_medical_care_details_medication_only, container, false);

            Toolbar toolbar = rootView.findViewById(com.bridarix.ladybird.R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            // The inflated toolbar becomes the action bar, so the up arrow and menu appear on it.
            // The up arrow comes back as android.R.id.home in onOptionsItemSelected.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Only Arabic and English get a custom up arrow; any other language keeps the default
            // indicator.
            if (LocaleUtils.getLanguage(activity).equals("ar")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(com.bridarix.ladybird.R.drawable.ic_arrow_back_arabic);
            } else if (LocaleUtils.getLanguage(activity).equals("en")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(com.bridarix.ladybird.R.drawable.ic_arrow_back_english);
            }

            // Only the first medication of the prescription is shown and acted on in this mode.
            medication = medicalRecord.getPrescription().getMedications().get(0);

            // Copies the record id into the medication so it travels with it to the edit screen.
            medication.setMedicalRecordId(medicalRecord.getId());

            final TextView title = toolbar.findViewById(R.id.title);
            title.setText(medication.getMedicine().getName());

            // Dosage is the number and the type joined by one space, for example 2 and a type of
            // "tablet" give "2 tablet".
            String dosageValue = medication.getDosageNumber() + " " + medication.getDosageType().getType();
            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_dosage)).setText(dosageValue);

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.start_date)).setText(medication.getStartDate().split(" ")[0]);

            // Start and end dates keep only the text before the first space, so "dd-MM-yyyy HH:mm"
            // is shown as its date part. A null or empty end date is shown as the continuous label
            // instead.
            if ((medication.getEndDate() != null) && (medication.getEndDate().length() != 0)) {

                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(medication.getEndDate().split(" ")[0]);
            } else {

                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(getString(com.bridarix.ladybird.R.string.continuous));
            }

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.week_days)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 1));

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.times)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 2));

            // The same schedule list fills both week_days and times, joined with ", " and told
            // apart by the third argument to joinItems. Instructions are joined with newlines, and
            // a null or empty list shows the no_instructions text.
            if ((medication.getInstructions() == null) || (medication.getInstructions().size() == 0)) {
                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(getString(com.bridarix.ladybird.R.string.no_instructions));
            } else {
                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(AppUtils.joinItems(medication.getInstructions(), "\n", 3));
            }

            // Binds frameLayout and loadingFrameLayout for showLoading and hideLoading, which the
            // edit menu item in this mode calls.
            ButterKnife.bind(this, rootView);
        } else if (createdByWeb && arguments.getSerializable("medication") != null) {
            // Web-created medications arrive as a Medication with no record object, so
            // medicalRecord stays null in this branch and no menu is offered.
            medication = (Medication) arguments.getSerializable("medication");
            rootView = inflater.inflate(com.bridarix.ladybird.R.layout.fragment_medical_care_details_medication_only, container, false);

            Toolbar toolbar = rootView.findViewById(com.bridarix.ladybird.R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (LocaleUtils.getLanguage(activity).equals("ar")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(com.bridarix.ladybird.R.drawable.ic_arrow_back_arabic);
            } else if (LocaleUtils.getLanguage(activity).equals("en")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(com.bridarix.ladybird.R.drawable.ic_arrow_back_english);
            }

            final TextView title = toolbar.findViewById(R.id.title);
            title.setText(medication.getMedicine().getName());

            String dosageValue = medication.getDosageNumber() + " " + medication.getDosageType().getType();
            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_dosage)).setText(dosageValue);

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.start_date)).setText(medication.getStartDate().split(" ")[0]);

            // Rendered the same way as in the mob branch, without binding the frames.
            if ((medication.getEndDate() != null) && (medication.getEndDate().length() != 0)) {

                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(medication.getEndDate().split(" ")[0]);
            } else {

                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(getString(com.bridarix.ladybird.R.string.continuous));
            }

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.week_days)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 1));

            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.times)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 2));

            if ((medication.getInstructions() == null) || (medication.getInstructions().size() == 0)) {
                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(getString(com.bridarix.ladybird.R.string.no_instructions));
            } else {
                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(AppUtils.joinItems(medication.getInstructions(), "\n", 3));
            }

        } else {

            // Record-based view for a record that was neither created on mobile nor passed in as a
            // web medication.
            medicalRecordObject = (MedicalRecordObject) arguments.getSerializable("medical_record_object");
            medicalRecord = medicalRecordObject.getMedicalRecord();

            // A record with no prescription shows the nothing-here empty state instead of any
            // medication fields.
            if ((medicalRecord != null) && (medicalRecord.getPrescription() == null)) {

                rootView = inflater.inflate(com.bridarix.ladybird.R.layout.fragment_medical_care_details_empty_state, container, false);

                ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.textView)).setText(com.bridarix.ladybird.R.string.empty_state_nothing_here);
            } else {

                // Local mode constants. type is always set to one of them before the switch, so
                // its initial 0 is never matched.
                final int CREATE_MEDICATION_MODE_MULTIPLE = 10;
                final int CREATE_MEDICATION_MODE_SINGLE = 11;

                int type = 0;

                // More than one medication uses the list layout; otherwise the first one is shown
                // in detail. For example, a prescription of 3 goes to the list and one of 1 goes
                // to the single view.
                if (medicalRecord.getPrescription().getMedications().size() > 1) {
                    type = CREATE_MEDICATION_MODE_MULTIPLE;
                } else {
                    type = CREATE_MEDICATION_MODE_SINGLE;
                }

                switch (type) {

                    case CREATE_MEDICATION_MODE_MULTIPLE:

                        rootView = inflater.inflate(com.bridarix.ladybird.R.layout.medical_care_medication_list, container, false);

                        // The adapter takes Parcelable items, so the medications are copied into a
                        // new list of that type.
                        final ArrayList<Parcelable> records = new ArrayList<>();
                        records.addAll(medicalRecord.getPrescription().getMedications());

                        final RecyclerView medicationRecyclerView = rootView.findViewById(com.bridarix.ladybird.R.id.medication_list);

                        final MedicalCareDetailsItemAdapter adapter = new MedicalCareDetailsItemAdapter(activity, records);
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

                        medicationRecyclerView.setLayoutManager(linearLayoutManager);
                        medicationRecyclerView.setAdapter(adapter);
                        // Dividers follow the layout manager's orientation, which is vertical by
                        // default.
                        medicationRecyclerView.addItemDecoration(new DividerItemDecoration(medicationRecyclerView.getContext(), linearLayoutManager.getOrientation()));

                        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), com.bridarix.ladybird.R.anim.layout_animation_fall_down);

                        medicationRecyclerView.setLayoutAnimation(controller);
                        // Makes the fall-down animation play on the next layout pass of the list.
                        medicationRecyclerView.scheduleLayoutAnimation();

                        break;

                    case CREATE_MEDICATION_MODE_SINGLE:

                        // This layout is not given to the action bar, so the title is looked up
                        // from the root view, and no menu is added in this mode.
                        rootView = inflater.inflate(com.bridarix.ladybird.R.layout.fragment_medical_care_details_medication, container, false);

                        // medication is set here, unlike in the list branch, so onActivityResult
                        // has a current item to replace.
                        medication = medicalRecord.getPrescription().getMedications().get(0);

                        ((TextView) rootView.findViewById(R.id.title)).setText(medication.getMedicine().getName());

                        String dosageValue = medication.getDosageNumber() + " " + medication.getDosageType().getType();
                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_dosage)).setText(dosageValue);

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.start_date)).setText(medication.getStartDate().split(" ")[0]);

                        if ((medication.getEndDate() != null) && (medication.getEndDate().length() != 0)) {

                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(medication.getEndDate().split(" ")[0]);
                        } else {

                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(getString(com.bridarix.ladybird.R.string.continuous));
                        }

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.week_days)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 1));

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.times)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 2));

                        if ((medication.getInstructions() == null) || (medication.getInstructions().size() == 0)) {
                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(getString(com.bridarix.ladybird.R.string.no_instructions));
                        } else {
                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(AppUtils.joinItems(medication.getInstructions(), "\n", 3));
                        }
                }
            }
        }

        // The view returned here is what getView hands back later in onActivityResult.
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Clears any snackbar and resets the shared isMedicalCareVisible flag before the calls are
        // cancelled.
        SnackbarUtils.dismiss();
        AppConstants.isMedicalCareVisible = false;

        // Cancelling a queued Retrofit call makes its callback's onFailure run, and those
        // callbacks call getString only when isAdded is true. Each field is then set to null.
        if (deleteCall != null) {
            deleteCall.cancel();
            deleteCall = null;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is returned for every item, including the ones handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow set in onCreateView acts as back.
                activity.onBackPressed();
                break;
            case com.bridarix.ladybird.R.id.action_delete:

                // Delete needs a network. Without one, only the network snackbar is shown.
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    final String timeToCompare = medication.getStartDate();
                    // The current time is formatted and parsed back with the same pattern, so
                    // seconds are dropped and both dates compare at minute precision. For example,
                    // with a start of 09:30 on today's date, delete is offered at 09:29, but at
                    // 09:30 the two are equal and the cannot-delete dialog is shown.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    final String currentTime = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
                    try {

                        Date currentDate = sdf.parse(currentTime);
                        // A start date that is not in "dd-MM-yyyy HH:mm" form throws
                        // ParseException and ends in the something-wrong dialog.
                        Date dateToCompare = sdf.parse(timeToCompare);

                        // only a medication that has not started yet may be deleted
                        if (!(currentDate.after(dateToCompare)) && !(currentDate.equals(dateToCompare))) {

                            // The first listener only dismisses the dialog; the second sends the
                            // delete request.
                            DialogUtils.createConfirmDialog(activity, getString(com.bridarix.ladybird.R.string.are_you_sure), getString(com.bridarix.ladybird.R.string.are_you_sure_delete_dialog_mssg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sends the medication id together with the record id. The
                                    // call is kept in deleteCall so onDestroy can cancel it.
                                    deleteCall = App.getService().deleteMedication(AppConstants.accessToken, medication.getId(), medicalRecord.getId());
                                    deleteCall.enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {

                                            // A non-success status is only logged, so the screen
                                            // stays open and the user sees no message.
                                            if (response.isSuccessful()) {
                                                Toast.makeText(activity.getApplicationContext(), com.bridarix.ladybird.R.string.delete_medication, Toast.LENGTH_SHORT).show();

                                                if (fromMedicalCareMore) {

                                                    MedicalCareMoreFragment fragment = new MedicalCareMoreFragment();

                                                    final Bundle bundle = new Bundle();
                                                    bundle.putInt("view_id", 1);
                                                    bundle.putString("view_title", getResources().getString(com.bridarix.ladybird.R.string.medications_more_title));

                                                    final ArrayList<Medication> medications = getArguments().getParcelableArrayList("medication_more");
                                                    final List<Medication> list = new ArrayList<>();

                                                    // On the More-screen path, the whole host activity
                                                    // is finished rather than going back one step.
                                                    activity.finish();
                                                } else {
                                                    activity.onBackPressed();
                                                }
                                            } else {
                                                Timber.d(response.toString());
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {

                                            // On failure, the confirm dialog is closed, and the
                                            // network snackbar is shown only while the fragment is
                                            // still attached.
                                            dialog.dismiss();

                                            if (t != null && t.getMessage() != null) {
                                                Timber.e(logTag, t.getMessage());
                                            }

                                            if (isAdded()) {
                                                SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                                            }
                                        }
                                    });
                                }
                            }).show();

                        } else {

                            // Shown when the start time has been reached or has passed.
                            DialogUtils.createMessageDialog(getContext(), getString(com.bridarix.ladybird.R.string.error_title), getString(com.bridarix.ladybird.R.string.error_cant_delete_medication), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }

                    } catch (ParseException e) {

                        // Reuses the confirm dialog with only the dismiss listener and a null
                        // second listener.
                        DialogUtils.createConfirmDialog(getContext(), getString(com.bridarix.ladybird.R.string.error_title), getString(com.bridarix.ladybird.R.string.error_something_wrong), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null).show();
                    }
                } else {
                    SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                }

                break;

            case com.bridarix.ladybird.R.id.action_edit:

                // Edit needs a network because loadEditData fetches three lookups before the edit
                // screen opens.
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    loadEditData();
                } else {
                    SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // With no end date the medication is continuous and edit stays available. The early return
        // also avoids parsing an empty date.
        if (medication.getEndDate() == null || medication.getEndDate().length() == 0) return;

        String endDate = medication.getEndDate().split(" ")[0];
        // The date part has the form "dd-MM-yyyy", so it is split on "-" and passed as year (index
        // 2), month (index 1) and day (index 0). For example, parts "07" and "03" become day 7 and
        // month 3.
        CalendarDay date = CalendarDay.from(Integer.valueOf(endDate.split("-")[2]),
                Integer.valueOf(endDate.split("-")[1]),
                Integer.valueOf(endDate.split("-")[0]));

        // isBefore is strict, so an end date before today hides and disables edit, while a
        // medication ending today can still be edited. The delete item is never changed here.
        if (date.isBefore(CalendarDay.today())) {
            menu.findItem(com.bridarix.ladybird.R.id.action_edit).setEnabled(false);
            menu.findItem(com.bridarix.ladybird.R.id.action_edit).setVisible(false);
        }
    }

    /**
     * The three lookups run one after another: instructions are fetched only after medicines
     * succeed, and dosage types only after instructions succeed. The edit screen opens only when
     * all three succeed; an error status or a failure hides the loading view with a message.
     */
    public void loadEditData() {

        // The loading view goes up before the first request, and every exit from the chain calls
        // hideLoading.
        showLoading();
        medicinesCall = App.getService().getMedicines(AppConstants.accessToken);
        medicinesCall.enqueue(new Callback<List<Medicine>>() {
            @Override
            public void onResponse(Call<List<Medicine>> call, Response<List<Medicine>> response) {
                if (response.isSuccessful()) {

                    List<Medicine> responseBody = response.body();
                    // Each list is cleared before it is refilled, so a second edit attempt
                    // replaces the entries rather than appending duplicates.
                    medicines.clear();
                    medicines.addAll(responseBody);

                    // The next request starts only inside the previous success, so the three calls
                    // never overlap.
                    instructionsCall = App.getService().getInstructions(AppConstants.accessToken);
                    instructionsCall.enqueue(new Callback<List<Instruction>>() {
                        @Override
                        public void onResponse(Call<List<Instruction>> call, Response<List<Instruction>> response) {
                            if (response.isSuccessful()) {

                                List<Instruction> responseBody = response.body();
                                instructions.clear();
                                instructions.addAll(responseBody);

                                dosageTypesCall = App.getService().getDosageTypes(AppConstants.accessToken);
                                dosageTypesCall.enqueue(new Callback<List<DosageType>>() {
                                    @Override
                                    public void onResponse(Call<List<DosageType>> call, Response<List<DosageType>> response) {
                                        if (response.isSuccessful()) {

                                            List<DosageType> responseBody = response.body();
                                            dosageTypes.clear();
                                            dosageTypes.addAll(responseBody);

                                            // The edit screen receives the medication, a title and
                                            // the three lookup lists in one bundle under view_id
                                            // 5.
                                            final Bundle bundle = new Bundle();
                                            bundle.putInt("view_id", 5);
                                            bundle.putSerializable("medication", medication);
                                            bundle.putString("view_title", getString(com.bridarix.ladybird.R.string.edit_medication));

                                            bundle.putParcelableArrayList("medicines", medicines);
                                            bundle.putParcelableArrayList("instructions", instructions);
                                            bundle.putParcelableArrayList("dosage_types", dosageTypes);

                                            final Intent intent = new Intent(activity, MedicalCareEditActivity.class);
                                            intent.putExtras(bundle);
                                            // Started from the fragment so the result comes back
                                            // to this fragment's onActivityResult, which matches
                                            // request code 1.
                                            startActivityForResult(intent, 1);

                                            // The loading frame is hidden only after the edit
                                            // activity has been started.
                                            hideLoading();

                                        } else {
                                            // A non-success status at any step stops the chain
                                            // with the same network message as a failure.
                                            hideLoading();
                                            if (isAdded()) {
                                                SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<DosageType>> call, Throwable t) {
                                        if (t != null && t.getMessage() != null) {
                                            Timber.e(logTag, t.getMessage());
                                        }
                                        hideLoading();

                                        if (isAdded()) {
                                            SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                                        }
                                    }
                                });
                            } else {
                                hideLoading();
                                if (isAdded()) {
                                    SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Instruction>> call, Throwable t) {
                            if (t != null && t.getMessage() != null) {
                                Timber.e(logTag, t.getMessage());
                            }
                            hideLoading();

                            if (isAdded()) {
                                SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                            }
                        }
                    });
                } else {
                    hideLoading();
                    if (isAdded()) {
                        SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Medicine>> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    Timber.e(logTag, t.getMessage());
                }
                hideLoading();

                if (isAdded()) {
                    SnackbarUtils.show(getString(com.bridarix.ladybird.R.string.error_network), activity);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, so a cancelled edit leaves the shown
        // fields unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    final View rootView = getView();

                    // getView is null once the view has been destroyed. In that case the result is
                    // dropped, including the new medication.
                    if (rootView != null) {

                        // The edited medication replaces the field, so later deletes, edits and
                        // menu checks use it. The fields are then redrawn the same way as in
                        // onCreateView.
                        medication = (Medication) data.getExtras().getSerializable("medication");
                        ((TextView) rootView.findViewById(R.id.title)).setText(medication.getMedicine().getName());

                        String dosageValue = medication.getDosageNumber() + " " + medication.getDosageType().getType();
                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_dosage)).setText(dosageValue);

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.start_date)).setText(medication.getStartDate().split(" ")[0]);

                        if ((medication.getEndDate() != null) && (medication.getEndDate().length() != 0)) {

                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(medication.getEndDate().split(" ")[0]);
                        } else {

                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.end_date)).setText(getString(com.bridarix.ladybird.R.string.continuous));
                        }

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.week_days)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 1));

                        ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.times)).setText(AppUtils.joinItems(medication.getMedicationSchedule(), ", ", 2));

                        if ((medication.getInstructions() == null) || (medication.getInstructions().size() == 0)) {
                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(getString(com.bridarix.ladybird.R.string.no_instructions));
                        } else {
                            ((TextView) rootView.findViewById(com.bridarix.ladybird.R.id.details_instructions)).setText(AppUtils.joinItems(medication.getInstructions(), "\n", 3));
                        }
                    }
                }
        }
    }

    @Override
    public void hideLoading() {
        // Hides the loading frame and shows the content frame; showLoading below does the reverse.
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.showView(frameLayout);
    }

    @Override
    public void showLoading() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.hideView(frameLayout);
    }
}
