package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

/**
 * Binding for the carousel holder. The lookup throws if gallery_item is missing or is not an
 * ImageView.
 */
public class CarouselAdapter$DataViewHolder_ViewBinding implements Unbinder {

  public CarouselAdapter$DataViewHolder_ViewBinding(CarouselAdapter$DataViewHolder target,
      View source) {
    ImageView item = Utils.findRequiredViewAsType(source, R.id.gallery_item, "field 'item'", ImageView.class);
    // The holder has no field to receive the view.
    throw null;
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nothing is bound; construction never completes.
  }
}
