/*
 * Picks and shows one medical care fragment from the extras of the launching intent. A view_id of
 * 7 opens a single record's details, in the mobile form or the web form depending on its
 * created_by flags. Any other view_id opens the list fragment, which gets the extras unchanged.
 * The two callback methods pass fragment requests on to the shared NavigationHelper, with this
 * activity as host.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.fragments.MedicalCareMedicationDetailsFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMoreFragment;
import app.bridarix.com.e4e.fragments.MedicalCareWebDetailsFragment;
import app.bridarix.com.e4e.interfaces.LoadingView;
import app.bridarix.com.e4e.interfaces.MedicalCareDetailsCallback;
import app.bridarix.com.e4e.service.NavigationHelper;

import butterknife.ButterKnife;

import com.bridarix.ladybird.R;

public class MedicalCareDetailsActivity extends AppCompatActivity
        implements  MedicalCareDetailsCallback{



    /**
     * Fetched once in the constructor from NavigationHelper.getInstance(). Both callback methods
     * hand their requests to it.
     */
    private NavigationHelper service;

    public MedicalCareDetailsActivity()
    {
        service = NavigationHelper.getInstance();
    }

    @Override
    public void showEntry(int viewId, int titleResourceId, LoadingView loadingHandler, Bundle args) {
        // Passes this activity as host, plus the caller's loading view and arguments. The true
        // flag is fixed for every entry opened from here.
        service.showView(viewId, titleResourceId, this, loadingHandler, true, args);

    }


    @Override
    public void showEntryWithoutArguments(int viewId, int titleResourceId, LoadingView loadingHandler) {
        // Same as showEntry, except the arguments are null.
        service.showView(viewId, titleResourceId, this, loadingHandler, true, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_care_details);

        ButterKnife.bind(this);


        // The branches below read this bundle with no null check, so the intent must carry extras.
        Bundle arguments = getIntent().getExtras();

        // view id 7: medication details
        if (arguments.getInt("view_id")==7){

            // The first flag checked wins, so a bundle with both created_by flags true opens the
            // mobile form. A view_id of 7 with neither flag set adds no fragment, and the
            // container stays empty.
            if(arguments.getBoolean("created_by_mob")){

                Fragment fragmentMedicationDetails = new MedicalCareMedicationDetailsFragment();
                Bundle bundleMedicationDetailsFragment = new Bundle();
                // The fragment gets a new bundle holding only the keys it needs, not all the
                // intent extras. Both created_by flags are written out, so neither one depends on
                // the incoming bundle.
                bundleMedicationDetailsFragment.putBoolean("fromMedicalCareMoreFragment", arguments.getBoolean("fromMedicalCareMoreFragment"));
                bundleMedicationDetailsFragment.putSerializable("medical_record_object", arguments.getSerializable("medical_record_object"));
                bundleMedicationDetailsFragment.putBoolean("created_by_mob", true);
                bundleMedicationDetailsFragment.putBoolean("created_by_web", false);
                bundleMedicationDetailsFragment.putParcelableArrayList("medication_more",
                        arguments.getParcelableArrayList("medication_more") );
                fragmentMedicationDetails.setArguments(bundleMedicationDetailsFragment);

                // replace removes any fragment already in the container. A fragment restored after
                // recreation is therefore swapped out, not stacked under the new one.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentMedicationDetails,
                        "MedicalCareMedicationDetailsFragment").commit();

            }
            else if (arguments.getBoolean("created_by_web")){
                // getInt returns 0 for a missing key, so 0 counts as "absent" and falls back to 1.
                // Example: no id gives 1; an id of 12 gives 12.
                int medical_record_details_id=1;
                if(arguments.getInt("medical_record_details_id")!=0){
                    medical_record_details_id=arguments.getInt("medical_record_details_id");
                }
                Fragment fragmentWebDetails = new MedicalCareWebDetailsFragment();
                Bundle bundleMedicationWebDetailsFragment = new Bundle();
                bundleMedicationWebDetailsFragment.putSerializable("medical_record_object", arguments.getSerializable("medical_record_object"));
                bundleMedicationWebDetailsFragment.putBoolean("created_by_mob", false);
                bundleMedicationWebDetailsFragment.putBoolean("created_by_web", true);
                bundleMedicationWebDetailsFragment.putInt("medical_record_details_id", medical_record_details_id);
                fragmentWebDetails.setArguments(bundleMedicationWebDetailsFragment);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentWebDetails,
                        "MedicalCareDetailsFragment").commit();

            }
        }

        else{
            // After recreation the fragment manager brings the tagged list fragment back on its
            // own. Adding another one would leave two in the container, so one is added only if
            // none is found.
            if (getSupportFragmentManager().findFragmentByTag("MedicalCareMoreFragment")==null){
                Fragment fr = new MedicalCareMoreFragment();
                fr.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fr, "MedicalCareMoreFragment").commit();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back. It is reported handled, so the shown fragment
        // does not go back a second time.
        switch (item.getItemId()) {
            case android.R.id.home:
                 onBackPressed();
                 return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
