/*
 * Copies the four views of the access code layout into the matching AccessCodeActivity fields, and
 * throws if a required view is missing or has another type. unbind only drops the reference to the
 * activity.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class AccessCodeActivity_ViewBinding implements Unbinder {
    private AccessCodeActivity target;

    public AccessCodeActivity_ViewBinding(AccessCodeActivity target, View source) {
        this.target = target;

        target.etAccessCode = Utils.findRequiredViewAsType(source, R.id.etAccessCode, "field 'etAccessCode'", EditText.class);
        target.tvAccessCodeSchool = Utils.findRequiredViewAsType(source, R.id.tvAccessCodeSchool, "field 'tvAccessCodeSchool'", TextView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmitAccessCode, "field 'btnSubmit'", Button.class);
        target.tvRequestAccessCode = Utils.findRequiredViewAsType(source, R.id.tvRequestAccessCode, "field 'tvRequestAccessCode'", TextView.class);
    }

    @Override
    public void unbind() {
        // The activity's view fields keep their values after unbinding.
        target = null;
    }
}
