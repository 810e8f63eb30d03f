/*
 * Binds a slider item fragment's mImageView to the slide_image view in its layout, and clears it
 * again on unbind.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class SliderItemFragment_ViewBinding implements Unbinder {
  private SliderItemFragment target;

  public SliderItemFragment_ViewBinding(SliderItemFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.slide_image, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SliderItemFragment target = this.target;
    // A second unbind throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
