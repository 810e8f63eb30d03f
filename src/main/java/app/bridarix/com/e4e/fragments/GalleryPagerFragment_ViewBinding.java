/*
 * Connects GalleryPagerFragment's view fields to the views of its layout. The constructor looks
 * each one up by id in source and assigns it to target. unbind sets them all back to null, so the
 * fragment no longer refers to the old view hierarchy. findRequiredViewAsType fails when an id is
 * missing or its view has another type.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class GalleryPagerFragment_ViewBinding implements Unbinder {
  private GalleryPagerFragment target;

  public GalleryPagerFragment_ViewBinding(GalleryPagerFragment target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.btnTryAgain = Utils.findRequiredViewAsType(source, R.id.btnTryAgain, "field 'btnTryAgain'", Button.class);
    target.retryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.retryRelativeLayout, "field 'retryRelativeLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GalleryPagerFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.btnTryAgain = null;
    target.retryRelativeLayout = null;
    target.progressBar = null;
    target.mRecyclerView = null;
  }
}
