/*
 * Connects UserProfileActivity's username, address, mobile and email text fields to their views by
 * ID, failing if any view is missing or of another type. unbind clears the four fields and throws
 * if the bindings were already cleared.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  /**
   * All four views are required; a layout missing any of these IDs fails while binding, not when
   * the fields are first used.
   */
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameContent, "field 'usernameTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressContent, "field 'addressTextView'", TextView.class);
    target.mobileTextView = Utils.findRequiredViewAsType(source, R.id.mobileContent, "field 'mobileTextView'", TextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailContent, "field 'emailTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserProfileActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameTextView = null;
    target.addressTextView = null;
    target.mobileTextView = null;
    target.emailTextView = null;
  }
}
