/*
 * Holds one text field. isEmpty, isValid and getFormData all read the same trimmed text through
 * description(), so leading and trailing spaces never count and are never sent.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.bridarix.com.e4e.databinding.FragmentMedicalRequestCheckupBinding;
import app.bridarix.com.e4e.interfaces.EditForm;
import app.bridarix.com.e4e.models.medicalCare.CheckupRequest;

import com.bridarix.ladybird.R;

/**
 * The checkup-request form of MedicalCareEditActivity (view_id 6): why the child needs a checkup.
 */
public class MedicalCareCheckupFragment extends Fragment implements EditForm {

    /**
     * Set in onCreateView; the EditForm methods need the view to exist.
     */
    private FragmentMedicalRequestCheckupBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_medical_request_checkup, container, false);
        return binding.getRoot();
    }

    private String description() {
        return binding.checkupDescription.getText().toString().trim();
    }

    @Override
    public boolean isEmpty() {
        return description().isEmpty();
    }

    @Override
    public boolean isValid() {
        // Blank text is the only invalid case, and the field then gets the required message.
        if (isEmpty()) {
            binding.checkupDescription.setError(getString(R.string.mc_required));
            return false;
        }
        return true;
    }

    @Override
    public Object getFormData() {
        // Each call builds a new CheckupRequest that carries only the description.
        CheckupRequest request = new CheckupRequest();
        request.setDescription(description());
        return request;
    }
}
