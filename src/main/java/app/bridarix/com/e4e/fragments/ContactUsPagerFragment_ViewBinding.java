/*
 * Binds the fragment's progressBar to the required R.id.progressBar view of the given root,
 * failing if it is missing or of another type; unbind clears it, and a second unbind throws
 * IllegalStateException.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class ContactUsPagerFragment_ViewBinding implements Unbinder {
  private ContactUsPagerFragment target;

  public ContactUsPagerFragment_ViewBinding(ContactUsPagerFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
  }

  @Override
  public void unbind() {
    ContactUsPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
