/*
 * Binds the title TextView and the MaxSizedRecyclerView of a
 * MedicalCareMainFragment.CardViewHolder from one card view, and clears both fields on unbind.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.TextView;

import app.bridarix.com.e4e.view.MaxSizedRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class MedicalCareMainFragment$CardViewHolder_ViewBinding implements Unbinder {
  private MedicalCareMainFragment.CardViewHolder target;

  public MedicalCareMainFragment$CardViewHolder_ViewBinding(MedicalCareMainFragment.CardViewHolder target, View source) {
    this.target = target;
    // findRequiredViewAsType fails when the id is absent or holds another view type; the quoted
    // field name is used in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.card_title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", MaxSizedRecyclerView.class);
  }

  @Override
  public void unbind() {
    MedicalCareMainFragment.CardViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.title = null;
    target.recyclerView = null;
  }
}
