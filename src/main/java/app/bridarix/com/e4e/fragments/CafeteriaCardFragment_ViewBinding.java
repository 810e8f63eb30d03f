/*
 * Binds the cafeteria card fragment's views. The constructor looks up each of 18 views by resource
 * id in the given root view, checks it against the expected widget type and stores it straight
 * into the fragment's field. unbind later sets the same fields back to null. The constructor must
 * run after the layout is inflated, and unbind may be called only once.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class CafeteriaCardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled; unbind sets this to null, which marks the binding as
   * cleared.
   */
  private CafeteriaCardFragment target;

  /**
   * Each lookup is required: ButterKnife throws an IllegalStateException naming the quoted field
   * when the id is absent from source or the view has another type, so one missing view stops the
   * whole binding.
   */
  public CafeteriaCardFragment_ViewBinding(CafeteriaCardFragment target, View source) {
    this.target = target;

    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.cv_credit_statement = Utils.findRequiredViewAsType(source, R.id.cv_credit_statement, "field 'cv_credit_statement'", CardView.class);
    target.pb_cafeteria = Utils.findRequiredViewAsType(source, R.id.pb_cafeteria, "field 'pb_cafeteria'", ProgressBar.class);
    target.rv_recharge_history = Utils.findRequiredViewAsType(source, R.id.rv_recharge_history, "field 'rv_recharge_history'", RecyclerView.class);
    target.cv_recharge_history = Utils.findRequiredViewAsType(source, R.id.cv_recharge_history, "field 'cv_recharge_history'", CardView.class);
    target.tv_view_history = Utils.findRequiredViewAsType(source, R.id.tv_view_history, "field 'tv_view_history'", TextView.class);
    target.iv_cafeteria_card_barcode = Utils.findRequiredViewAsType(source, R.id.iv_cafeteria_card_barcode, "field 'iv_cafeteria_card_barcode'", ImageView.class);
    target.tv_barcode = Utils.findRequiredViewAsType(source, R.id.tv_barcode, "field 'tv_barcode'", TextView.class);
    // The resource id no_cafeteria_Card does not follow the field name, so renaming either side
    // means updating this line by hand.
    target.tv_no_cafeteria_Card = Utils.findRequiredViewAsType(source, R.id.no_cafeteria_Card, "field 'tv_no_cafeteria_Card'", TextView.class);
    target.iv_credit_card = Utils.findRequiredViewAsType(source, R.id.iv_credit_card, "field 'iv_credit_card'", ImageView.class);
    target.btn_refresh = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btn_refresh'", Button.class);
    target.tv_no_history = Utils.findRequiredViewAsType(source, R.id.tv_no_history, "field 'tv_no_history'", TextView.class);
    target.iv_no_history_card = Utils.findRequiredViewAsType(source, R.id.iv_no_history_card, "field 'iv_no_history_card'", ImageView.class);
    target.tv_discount_title = Utils.findRequiredViewAsType(source, R.id.tv_discount_title, "field 'tv_discount_title'", TextView.class);
    target.tv_discount_amount = Utils.findRequiredViewAsType(source, R.id.tv_discount_amount, "field 'tv_discount_amount'", TextView.class);
    target.fl_percentage = Utils.findRequiredViewAsType(source, R.id.fl_percentage, "field 'fl_percentage'", FrameLayout.class);
    target.iv_credit_card_background = Utils.findRequiredViewAsType(source, R.id.iv_credit_card_background, "field 'iv_credit_card_background'", ImageView.class);
    target.pb_history = Utils.findRequiredViewAsType(source, R.id.pb_history, "field 'pb_history'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Reads and clears the target before touching any field, so a second call finds null and
    // throws instead of working on a fragment that was already released.
    CafeteriaCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor set, so the fragment holds no views once its view is
    // gone; a field added to the constructor must also be added here.
    target.tv_amount = null;
    target.cv_credit_statement = null;
    target.pb_cafeteria = null;
    target.rv_recharge_history = null;
    target.cv_recharge_history = null;
    target.tv_view_history = null;
    target.iv_cafeteria_card_barcode = null;
    target.tv_barcode = null;
    target.tv_no_cafeteria_Card = null;
    target.iv_credit_card = null;
    target.btn_refresh = null;
    target.tv_no_history = null;
    target.iv_no_history_card = null;
    target.tv_discount_title = null;
    target.tv_discount_amount = null;
    target.fl_percentage = null;
    target.iv_credit_card_background = null;
    target.pb_history = null;
  }
}
