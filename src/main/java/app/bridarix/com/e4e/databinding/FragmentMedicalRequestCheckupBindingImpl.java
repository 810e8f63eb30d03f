/*
 * Maps the layout's views into binding slots once, hands the EditText to the base class and stores
 * the binding on the root. With no variables or observed fields, every binding hook reports
 * nothing and changes nothing.
 */
package app.bridarix.com.e4e.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.bridarix.ladybird.R;

/**
 * Finds the views of fragment_medical_request_checkup. The layout binds no variables, so there is
 * nothing to execute.
 */
public class FragmentMedicalRequestCheckupBindingImpl extends FragmentMedicalRequestCheckupBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 1 holds the description field and slot 0 is the root, which is why two slots are
        // asked of mapBindings.
        sViewsWithIds.put(R.id.checkup_description, 1);
    }

    public FragmentMedicalRequestCheckupBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FragmentMedicalRequestCheckupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (EditText) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
