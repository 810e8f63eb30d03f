/*
 * Connects ReceiptDetailActivity's view fields to the views in its layout, and later releases
 * them. The constructor looks up each field's view by id in source, and unbind sets every field
 * back to null. Both must cover the same fields, or a field will be left bound or never set.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  private ReceiptDetailActivity target;

  /**
   * findRequiredViewAsType throws an exception naming the field's description when an id is
   * missing or the view has a different type. The layout must therefore contain all nine ids.
   */
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target, View source) {
    this.target = target;

    target.tb_receipt = Utils.findRequiredViewAsType(source, R.id.tb_receipt, "field 'tb_receipt'", Toolbar.class);
    target.tv_receipt_date = Utils.findRequiredViewAsType(source, R.id.tv_receipt_date, "field 'tv_receipt_date'", TextView.class);
    target.rv_products = Utils.findRequiredViewAsType(source, R.id.rv_products, "field 'rv_products'", RecyclerView.class);
    target.tv_subtotal_value = Utils.findRequiredViewAsType(source, R.id.tv_subtotal_value, "field 'tv_subtotal_value'", TextView.class);
    target.tv_discount_value = Utils.findRequiredViewAsType(source, R.id.tv_discount_value, "field 'tv_discount_value'", TextView.class);
    target.tv_receipt_total_value = Utils.findRequiredViewAsType(source, R.id.tv_receipt_total_value, "field 'tv_receipt_total_value'", TextView.class);
    target.tv_quantity_total = Utils.findRequiredViewAsType(source, R.id.tv_quantity_total, "field 'tv_quantity_total'", TextView.class);
    target.tv_order_title = Utils.findRequiredViewAsType(source, R.id.tv_order_title, "field 'tv_order_title'", TextView.class);
    target.tv_discount_title = Utils.findRequiredViewAsType(source, R.id.tv_discount_title, "field 'tv_discount_title'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // target is cleared before the fields, so a second call to unbind throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tb_receipt = null;
    target.tv_receipt_date = null;
    target.rv_products = null;
    target.tv_subtotal_value = null;
    target.tv_discount_value = null;
    target.tv_receipt_total_value = null;
    target.tv_quantity_total = null;
    target.tv_order_title = null;
    target.tv_discount_title = null;
  }
}
