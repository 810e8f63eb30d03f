/*
 * Finds the two FrameLayouts of MedicalCareMedicationDetailsFragment by id in the constructor and
 * nulls them in unbind, which may run only once.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

/**
 * Assigns the content and loading frames of MedicalCareMedicationDetailsFragment (layout
 * fragment_medical_care_details_medication_only).
 */
public class MedicalCareMedicationDetailsFragment_ViewBinding implements Unbinder {
    private MedicalCareMedicationDetailsFragment target;

    public MedicalCareMedicationDetailsFragment_ViewBinding(MedicalCareMedicationDetailsFragment target, View source) {
        this.target = target;

        // These ids are camel case, unlike the main fragment's; a missing id or a view that is not
        // a FrameLayout throws here, at construction.
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
        target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.loadingFrameLayout, "field 'loadingFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MedicalCareMedicationDetailsFragment target = this.target;
        // Calling unbind after unbind throws IllegalStateException instead of touching the
        // fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.frameLayout = null;
        target.loadingFrameLayout = null;
    }
}
