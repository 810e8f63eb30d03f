/*
 * Points a carousel holder's item field at its row's gallery image view when constructed, and sets
 * the field back to null on unbind. A missing view fails the lookup, and unbinding twice throws
 * because the first unbind drops the target.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class CarouselAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private CarouselAdapter.DataViewHolder target;

  public CarouselAdapter$DataViewHolder_ViewBinding(CarouselAdapter.DataViewHolder target,
      View source) {
    this.target = target;
    target.item = Utils.findRequiredViewAsType(source, R.id.gallery_item, "field 'item'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselAdapter.DataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item = null;
  }
}
