/*
 * Looks up the fragment's view fields by id from the given root in the constructor and clears them
 * in unbind, under Butter Knife's Unbinder contract. Every lookup is required: a missing id or a
 * view of another type throws, and the message names the field. Once unbind has run the fields are
 * null, so the fragment must not touch them after its view is gone.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * Assigns the eight bound views of BusTrackerFragment from fragment_bustracker; unbind nulls them.
 */
public class BusTrackerFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which also marks the binding as already cleared.
   */
  private BusTrackerFragment target;

  public BusTrackerFragment_ViewBinding(BusTrackerFragment target, View source) {
    this.target = target;

    target.parentView = Utils.findRequiredViewAsType(source, R.id.parentView, "field 'parentView'", FrameLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", FrameLayout.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", ConstraintLayout.class);
    target.otherTextView = Utils.findRequiredViewAsType(source, R.id.otherTextView, "field 'otherTextView'", TextView.class);
    target.otherImageView = Utils.findRequiredViewAsType(source, R.id.otherImageView, "field 'otherImageView'", ImageView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
    target.btn_show_bus = Utils.findRequiredViewAsType(source, R.id.btn_show_bus, "field 'btn_show_bus'", FloatingActionButton.class);
    target.btn_show_home = Utils.findRequiredViewAsType(source, R.id.btn_show_home, "field 'btn_show_home'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    BusTrackerFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.parentView = null;
    target.mainLayout = null;
    target.otherLayout = null;
    target.otherTextView = null;
    target.otherImageView = null;
    target.loadingLayout = null;
    target.btn_show_bus = null;
    target.btn_show_home = null;
  }
}
