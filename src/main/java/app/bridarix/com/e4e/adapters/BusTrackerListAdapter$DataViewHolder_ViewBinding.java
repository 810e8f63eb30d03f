/*
 * Fills a bus-tracker row holder's date, detail, divider and cancel fields with the views that
 * carry those ids in the row view, and clears them again on unbind. Each lookup is required, so a
 * layout that lacks one of these ids fails at construction rather than later.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonFlat;

public class BusTrackerListAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private BusTrackerListAdapter.DataViewHolder target;

  public BusTrackerListAdapter$DataViewHolder_ViewBinding(BusTrackerListAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", ButtonFlat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusTrackerListAdapter.DataViewHolder target = this.target;
    // A second unbind call fails here, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.detail = null;
    target.divider = null;
    target.cancel = null;
  }
}
