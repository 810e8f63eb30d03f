/*
 * Hosts one medical care form and sends it to the server when the user saves. A view_id of 6 shows
 * the checkup form; any other view_id shows the medication form. Save checks the form and adds
 * account, class and branch ids from a string resource and AppConstants.selectedStudent. It then
 * sends a new-medication, update-medication or checkup request through Retrofit. Each pending call
 * is kept in a field so back navigation and onDestroy can cancel it. Its callback hides the
 * loading overlay and closes the screen on success; after a failure it turns save back on and, in
 * most cases, offers a retry.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.fragments.MedicalCareCheckupFragment;
import app.bridarix.com.e4e.fragments.MedicalCareEditMedicationFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.interfaces.EditForm;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.models.medicalCare.CheckupRequest;
import app.bridarix.com.e4e.models.medicalCare.Medication;
import app.bridarix.com.e4e.models.medicalCare.MedicationSchedule;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.SnackbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonIcon;
import com.google.gson.JsonObject;

import timber.log.Timber;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalCareEditActivity extends AppCompatActivity implements LoadingView{

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_close)
    ButtonIcon btn_close;
    @BindView(R.id.btn_save)
    ButtonIcon btn_save;
    @BindView(R.id.container_loading)
    FrameLayout loadingFrameLayout;
    @BindView(R.id.container)
    FrameLayout frameLayout;
    /**
     * Set in onCreate to the fragment in the container. Save and back both call it, so neither may
     * run before onCreate assigns it.
     */
    EditForm form=null;

    /**
     * One field per request kind. A retry overwrites the field with the new call, so only the
     * latest call can be cancelled.
     */
    private Call<JsonObject> medicationCall;
    private Call<JsonObject> updateCall;
    private Call<JsonObject> checkupCall;
    /**
     * Intent extras. Read in onCreate to pick the form, and again at save time to pick the
     * request.
     */
    private Bundle arguments=null;

    String tag = MedicalCareEditActivity.class.getSimpleName();

    /**
     * Hides the overlay and turns the form views back on, undoing showLoading.
     */
    @Override
    public void hideLoading() {
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(frameLayout);
    }

    @Override
    public void showLoading() {
        // Turns off the form's views while a request runs, so the data being sent cannot change
        // underneath it.
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(frameLayout);
    }

    @Override
    public void onBackPressed() {
        // An empty form closes at once. A form with input first asks for confirmation.
        if(form.isEmpty()){
            // A cancelled call still reaches its callback's onFailure with isCanceled true.
            // Cancelling before finish keeps the retry snackbar from appearing.
            if(medicationCall!=null){
                medicationCall.cancel();
                medicationCall=null;
            }
            if(updateCall!=null){
                updateCall.cancel();
                updateCall=null;
            }
            if(checkupCall!=null){
                checkupCall.cancel();
                checkupCall=null;
            }
            SnackbarUtils.dismissSnackbar();
            finish();
        }
        else{
            DialogUtils.buildConfirmDialog(this,
                    getString(R.string.are_you_sure),
                    getString(R.string.are_you_sure_quit_dialog_mssg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first listener only closes the dialog and leaves the form open.
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(medicationCall!=null){
                                medicationCall.cancel();
                                medicationCall=null;
                            }
                            if(updateCall!=null){
                                updateCall.cancel();
                                updateCall=null;
                            }
                            if(checkupCall!=null){
                                checkupCall.cancel();
                                checkupCall=null;
                            }
                            SnackbarUtils.dismissSnackbar();
                            finish();
                            // view id 5: edit medication
                            if(arguments!=null && arguments.getInt("view_id")==5){
                                Toast.makeText(getApplicationContext(), R.string.cancel_edit_medication, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            ).show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_care_edit);

        ButterKnife.bind(this);

        arguments=this.getIntent().getExtras();

        // The toolbar title comes from the extras only when view_title is present; otherwise the
        // layout's title stays.
        if (arguments!=null && arguments.getString("view_title")!=null){
            ((TextView)toolbar.findViewById(R.id.title)).setText(arguments.getString("view_title"));
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent while the form is invalid. Save is then turned off so a second
                // tap cannot start a duplicate request; the callbacks turn it back on when a
                // request fails.
                if(form.isValid()){
                    btn_save.setEnabled(false);

                    // view id 4: new medication
                    if(arguments.getInt("view_id")==4){

                        // Any view_id other than 6 hosts the medication fragment, so its form data
                        // is a Medication here.
                        Medication medication= (Medication) form.getFormData();

                        //Setting client info
                        medication.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        medication.setClassId(AppConstants.selectedStudent.getClasses().getId());
                        medication.setBranchId(AppConstants.selectedStudent.getBranchId());

                        //Upload Date
                        medication.setCreationDate(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));

                        // Only indices 0 to 4 are read, so the array must hold at least five
                        // entries.
                        boolean[] days= medication.getSelected_week_days();

                        List<String> times=medication.getTimes();
                        ArrayList<MedicationSchedule> medicationSchedules=new ArrayList<>();

                        // One schedule per time entry, each with the same five day flags. Example:
                        // times "08:00" and "20:00" give two schedules that differ only in time.
                        // An empty times list gives an empty schedule list.
                        for (String time: times){
                            medicationSchedules.add(new MedicationSchedule(
                                    null,
                                    false,
                                    Integer.parseInt(getString(R.string.accountID)),
                                    AppConstants.selectedStudent.getBranchId(),
                                    AppConstants.selectedStudent.getClasses().getId(),
                                    AppConstants.selectedStudent.getId(),
                                    false,
                                    days[0],
                                    days[1],
                                    days[2],
                                    days[3],
                                    days[4],
                                    false,
                                    time,
                                    null
                            ));
                        }

                        medication.setMedicationSchedule(medicationSchedules);
                        // Times and day flags are cleared once folded into the schedules, so the
                        // schedule list is the only place they travel.
                        medication.setTimes(null);
                        medication.setSelected_week_days(null);

                        saveNewMedication(medication);
                    // view id 5: edit medication
                    } else if(arguments.getInt("view_id")==5){

                        // Builds the same schedules as a new medication, but sets no creation
                        // date.
                        Medication medication= (Medication) form.getFormData();

                        //Setting client info
                        medication.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        medication.setClassId(AppConstants.selectedStudent.getClasses().getId());
                        medication.setBranchId(AppConstants.selectedStudent.getBranchId());

                        boolean[] days= medication.getSelected_week_days();

                        List<String> times=medication.getTimes();
                        ArrayList<MedicationSchedule> medicationSchedules=new ArrayList<>();

                        for (String time: times){
                            medicationSchedules.add(new MedicationSchedule(
                                    null,
                                    false,
                                    Integer.parseInt(getString(R.string.accountID)),
                                    AppConstants.selectedStudent.getBranchId(),
                                    AppConstants.selectedStudent.getClasses().getId(),
                                    AppConstants.selectedStudent.getId(),
                                    false,
                                    days[0],
                                    days[1],
                                    days[2],
                                    days[3],
                                    days[4],
                                    false,
                                    time,
                                    null
                            ));
                        }

                        medication.setMedicationSchedule(medicationSchedules);
                        medication.setTimes(null);
                        medication.setSelected_week_days(null);

                        //Save Old medicalRecordId & set it to null
                        int old_mr_id=medication.getMedicalRecordId();
                        medication.setMedicalRecordId(null);

                        updateMedication(medication,old_mr_id);
                    // view id 6: new checkup request
                    } else if(arguments.getInt("view_id")==6){

                        CheckupRequest checkupRequest= (CheckupRequest) form.getFormData();

                        //Setting client info
                        checkupRequest.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        checkupRequest.setClassId(AppConstants.selectedStudent.getClasses().getId());
                        checkupRequest.setBranchId(AppConstants.selectedStudent.getBranchId());

                        //Setting StudentObject
                        JsonObject studentObject = new JsonObject();
                        studentObject.addProperty("id", AppConstants.selectedStudent.getId());
                        checkupRequest.setStudentObject(studentObject);

                        //Upload Date
                        checkupRequest.setCreationDate(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));

                        requestCheckup(checkupRequest);
                    }
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The medication form gets the extras so it can tell a new entry from an edit. The checkup
        // form gets no arguments.
        if (arguments.getInt("view_id")!=6){

            MedicalCareEditMedicationFragment detailsForm = new MedicalCareEditMedicationFragment();

            form=detailsForm;

            detailsForm.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().replace(R.id.container,detailsForm).commit();

        } else{

            MedicalCareCheckupFragment checkupForm = new MedicalCareCheckupFragment();

            form=checkupForm;

            getSupportFragmentManager().beginTransaction().replace(R.id.container,checkupForm).commit();

        }

    }


    @Override
    public void onDestroy() {
        // Each call is cancelled so its callback's onFailure sees isCanceled.
        SnackbarUtils.dismissSnackbar();

        if(medicationCall!=null){
            medicationCall.cancel();
            medicationCall=null;
        }
        if(updateCall!=null){
            updateCall.cancel();
            updateCall=null;
        }
        if(checkupCall!=null){
            checkupCall.cancel();
            checkupCall=null;
        }

        super.onDestroy();
    } /// Cancel req/resp onDestroy

    /**
     * Public so the retry listener can resend the same object. Each call replaces medicationCall
     * with a new Call.
     */
    public void saveNewMedication(Medication medication){
        showLoading();

        medicationCall = App.getApiService().addMedication(AppConstants.accessToken, medication,
                AppConstants.selectedStudent.getId());

        Callback<JsonObject> responseCallback = new NewMedicationCallback(this,medication);

        medicationCall.enqueue(responseCallback);
    }
    public void updateMedication(Medication medication,int old_mr_id){
        showLoading();

        // The body carries no record id; the old id goes as a separate argument.
        updateCall = App.getApiService().updateMedication(AppConstants.accessToken,medication,old_mr_id);

        Callback<JsonObject> responseCallback = new UpdateMedicationCallback(this,medication,old_mr_id);

        updateCall.enqueue(responseCallback);
    }
    public void requestCheckup(CheckupRequest checkupRequest){
        showLoading();

        checkupCall = App.getApiService().requestCheckup(
                AppConstants.accessToken,
                checkupRequest
        );

        Callback<JsonObject> responseCallback =
                new CheckupCallback(this,checkupRequest);

        checkupCall.enqueue(responseCallback);
    }

    /**
     * Holds the activity and the sent medication, so a retry resends that exact object.
     */
    class NewMedicationCallback implements Callback<JsonObject>  {

        final MedicalCareEditActivity activity;
        final Medication medication;

        NewMedicationCallback(MedicalCareEditActivity activity,Medication medication) {
            this.activity = activity;
            this.medication = medication;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A call cancelled as the screen closes offers no retry.
            if (call.isCanceled()) return;

            // Only a failure that was not cancelled turns save back on, hides the loading overlay
            // and offers a retry.
            activity.btn_save.setEnabled(true);
            activity.hideLoading();

            if (t != null && t.getMessage() != null) {
                Timber.e(tag, t.getMessage());
            }

            SnackbarUtils.showShortActionSnackbar(
                    activity.getString(R.string.error_network),
                    activity,
                    activity.getString(R.string.retry),
                    new RetryNewMedicationListener(this)
            );
        }

        /**
         * A retry reuses the medication as first built, with its original creation date, and
         * starts a new call.
         */
        class RetryNewMedicationListener implements View.OnClickListener {
            final NewMedicationCallback callback;

            RetryNewMedicationListener(NewMedicationCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                callback.activity.saveNewMedication(callback.medication);
            }
        }


        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            activity.hideLoading();

            // A reply outside the 2xx range turns save back on and logs the response, but shows no
            // message.
            if (response.isSuccessful()){

                activity.finish();
                Toast.makeText(activity, R.string.save_new_medication, Toast.LENGTH_SHORT).show();

            } else {

                activity.btn_save.setEnabled(true);

                Timber.d(response.toString());
            }
        }
    }
    /**
     * Puts the record id back on the medication on every outcome, since updateMedication sent it
     * with the id cleared.
     */
    class UpdateMedicationCallback implements Callback<JsonObject>  {

        final MedicalCareEditActivity activity;
        final Medication medication;
        final int old_mr_id;

        UpdateMedicationCallback(MedicalCareEditActivity activity, Medication medication, int old_mr_id) {
            this.activity = activity;
            this.medication = medication;
            this.old_mr_id=old_mr_id;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

            // Unlike the other two callbacks, this one turns save back on, hides loading and
            // restores the id before checking for a cancelled call.
            activity.btn_save.setEnabled(true);
            activity.hideLoading();



            medication.setMedicalRecordId(old_mr_id);
            // A call cancelled as the screen closes offers no retry.
            if (call.isCanceled()) return;

            if (t != null && t.getMessage() != null) {
                Timber.e(tag, t.getMessage());
            }
            SnackbarUtils.showShortActionSnackbar(
                    activity.getString(R.string.error_network),
                    activity,
                    activity.getString(R.string.retry),
                    new RetryUpdateListener(this)
            );
        }

        class RetryUpdateListener implements View.OnClickListener {
            final UpdateMedicationCallback callback;

            RetryUpdateListener(UpdateMedicationCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                // The id put back on failure is taken off the body again, as for the first request.
                callback.medication.setMedicalRecordId(null);
                callback.activity.updateMedication(callback.medication,callback.old_mr_id);
            }
        }


        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            activity.hideLoading();

            if (response.isSuccessful()){

                // The id is restored before the medication goes into the result intent, so the
                // caller gets the record with its id under the key "medication".
                medication.setMedicalRecordId(old_mr_id);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("medication",(Serializable) medication);
                activity.setResult(Activity.RESULT_OK,returnIntent);

                // The toast uses the application context because the activity finishes on the next
                // line.
                Toast.makeText(activity.getApplicationContext(), R.string.save_edit_medication, Toast.LENGTH_SHORT).show();

                activity.finish();


            } else {

                activity.btn_save.setEnabled(true);

                // Restores the id here as on the failure path, so the held object always ends up
                // carrying its id.
                medication.setMedicalRecordId(old_mr_id);

                Timber.d(response.toString());

                // Only this callback shows a message for a non-2xx reply: a network error snackbar
                // with no retry action.
                SnackbarUtils.showShortSnackbar(activity.getString(R.string.error_network), activity);
            }
        }
    }
    /**
     * Follows the same pattern as the new-medication callback, keeping the sent request for
     * retries.
     */
    class CheckupCallback implements Callback<JsonObject> {

        final MedicalCareEditActivity activity;
        final CheckupRequest request;

        CheckupCallback(MedicalCareEditActivity activity,CheckupRequest request) {
            this.activity = activity;
            this.request = request;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A call cancelled as the screen closes offers no retry.
            if (call.isCanceled()) return;

            activity.btn_save.setEnabled(true);
            activity.hideLoading();

            if (t != null && t.getMessage() != null) {
                Timber.e(tag, t.getMessage());
            }

            SnackbarUtils.showShortActionSnackbar(
                    activity.getString(R.string.error_network),
                    activity,
                    activity.getString(R.string.retry),
                    new RetryCheckupListener(this)
            );
        }

        class RetryCheckupListener implements View.OnClickListener {
            final CheckupCallback callback;

            RetryCheckupListener(CheckupCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                // Resends the same request object, so its creation date stays the one set at the
                // first save.
                callback.activity.requestCheckup(callback.request);
            }
        }


        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            activity.hideLoading();

            if (response.isSuccessful()){

                activity.finish();
                Toast.makeText(activity, R.string.save_request_checkup, Toast.LENGTH_SHORT).show();


            } else {

                activity.btn_save.setEnabled(true);

                Timber.d(response.toString());
            }
        }
    }
}
