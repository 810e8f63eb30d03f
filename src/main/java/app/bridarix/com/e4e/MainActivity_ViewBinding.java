/*
 * Connects MainActivity's app bar, tag area, container and date picker arrow fields to views in
 * the given root view, and clears them again on unbind. Every lookup is required, so a layout that
 * lacks one of these ids, or gives it a different view type, fails here in the constructor rather
 * than later when the field is first used.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.bridarix.com.e4e.utils.MyCoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.apmem.tools.layouts.FlowLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; setting it to null is what marks the binding as
   * cleared.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.AppBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, R.id.tags_container_layout, "field 'tagsContainer'", FlowLayout.class);
    target.frame_container = Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'frame_container'", CoordinatorLayout.class);
    target.tagsLayoutContainer = Utils.findRequiredViewAsType(source, R.id.tags_linear_layout_container, "field 'tagsLayoutContainer'", LinearLayout.class);
    // This view is cast to MyCoordinatorLayout, so the layout must declare that class for this id;
    // a plain CoordinatorLayout there would fail the cast.
    target.mainCorCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_coordinator, "field 'mainCorCoordinatorLayout'", MyCoordinatorLayout.class);
    target.tagSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle_tag, "field 'tagSubtitle'", TextView.class);
    target.selectTagButton = Utils.findRequiredViewAsType(source, R.id.select_tag_button, "field 'selectTagButton'", RelativeLayout.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.date_picker_arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws, since the first call already released the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nine fields are set to null so the activity no longer holds its views once they are
    // released.
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.tagsContainer = null;
    target.frame_container = null;
    target.tagsLayoutContainer = null;
    target.mainCorCoordinatorLayout = null;
    target.tagSubtitle = null;
    target.selectTagButton = null;
    target.arrow = null;
  }
}
