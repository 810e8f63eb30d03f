/*
 * Connects SettingsActivity's annotated view fields to the views in a given root by ID, failing if
 * a view is missing or has the wrong type. unbind clears those fields and throws if called a
 * second time.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Each lookup is required, so a layout without one of these IDs fails here rather than later
   * with a null field.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.refreshTagsLayout = Utils.findRequiredViewAsType(source, R.id.refresh_tags_layout, "field 'refreshTagsLayout'", RelativeLayout.class);
    target.versionNumberLayout = Utils.findRequiredViewAsType(source, R.id.version_number_layout, "field 'versionNumberLayout'", RelativeLayout.class);
    target.versionNumberTv = Utils.findRequiredViewAsType(source, R.id.version_number_textview, "field 'versionNumberTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes any later unbind call hit this exception instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshTagsLayout = null;
    target.versionNumberLayout = null;
    target.versionNumberTv = null;
  }
}
