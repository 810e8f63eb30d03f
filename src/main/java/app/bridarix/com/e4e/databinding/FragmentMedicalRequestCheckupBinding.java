/*
 * Declares the description field exposed by the layout's binding.
 * FragmentMedicalRequestCheckupBindingImpl supplies the view from the inflated root.
 */
package app.bridarix.com.e4e.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

/**
 * The binding of fragment_medical_request_checkup: its views with ids.
 */
public abstract class FragmentMedicalRequestCheckupBinding extends ViewDataBinding {
    public final EditText checkupDescription;

    protected FragmentMedicalRequestCheckupBinding(Object bindingComponent, View root, int localFieldCount, EditText checkupDescription) {
        super(bindingComponent, root, localFieldCount);
        this.checkupDescription = checkupDescription;
    }
}
