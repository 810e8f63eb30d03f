/*
 * Hosts one of two ride fragments, chosen by the "view_id" extra, and passes the whole extras
 * bundle to that fragment as its arguments.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.fragments.RideChangeRequestFragment;
import app.bridarix.com.e4e.fragments.RideChangesFragment;
import app.bridarix.com.e4e.models.bustracker.StudentBusInformation;

import com.bridarix.ladybird.R;

public class BusTrackerActivity extends AppCompatActivity {

    private StudentBusInformation studentBusInfo;

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_tracker);
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras; the bus information is read from them as
        // a serialized object.
        studentBusInfo = (StudentBusInformation) extras.getSerializable("studentBusInformation");

        // An absent view_id reads as 0, which passes this check but matches no case, so the frame
        // stays empty; -1 skips the switch explicitly.
        if (extras.getInt("view_id") != -1) {
            int buttonId = extras.getInt("view_id");
            // view_id 23 opens the change request screen, 20 the list of ride changes
            switch (buttonId) {
                case 23:
                    Fragment rideChangeRequestFragment = new RideChangeRequestFragment();
                    rideChangeRequestFragment.setArguments(getIntent().getExtras());
                    // Replacing rather than adding leaves a single fragment in the frame, and the
                    // transaction records no back stack entry.
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, rideChangeRequestFragment).commit();

                    break;

                case 20:
                    Fragment rideChangesFragment = new RideChangesFragment();
                    rideChangesFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, rideChangesFragment).commit();

                    break;
            }
        }
    }
}
