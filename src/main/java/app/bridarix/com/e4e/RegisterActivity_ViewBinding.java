/*
 * Finds each bound view of RegisterActivity by id under the given root and assigns it to the
 * matching field. The lookup fails with a message naming the field if a view is missing or has the
 * wrong type. unbind sets every field back to null and can be called only once.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second call is detected.
   */
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // The description string names the field in the error if this id is absent or has the wrong
    // type.
    target.etStudentName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etStudentName'", EditText.class);
    target.etStudentUsername = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etStudentUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field 'etConfirmPassword'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etMobileNumber = Utils.findRequiredViewAsType(source, R.id.etMobileNumber, "field 'etMobileNumber'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
    target.etAddressLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_etAddress, "field 'etAddressLayout'", TextInputLayout.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.btnSelectAddress = Utils.findRequiredViewAsType(source, R.id.select_address, "field 'btnSelectAddress'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails the check above.
    this.target = null;

    target.etStudentName = null;
    target.etStudentUsername = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.etEmail = null;
    target.etMobileNumber = null;
    target.etAddress = null;
    target.etAddressLayout = null;
    target.btnRegister = null;
    target.btnSelectAddress = null;
  }
}
