/*
 * Connects a gallery view holder's mImageView to the gallery_item view in its row layout, and
 * clears that field again on unbind.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class GalleryAdapter$GalleryViewHolder_ViewBinding implements Unbinder {
  private GalleryAdapter.GalleryViewHolder target;

  public GalleryAdapter$GalleryViewHolder_ViewBinding(GalleryAdapter.GalleryViewHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView; the quoted text names the field in
    // that error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.gallery_item, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryAdapter.GalleryViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
