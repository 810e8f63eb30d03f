/*
 * Looks up the tab strip and the view pager in the fragment's root view and assigns them to mTabs
 * and mViewPager; unbind sets both back to null.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class GalleryMainFragment_ViewBinding implements Unbinder {
  private GalleryMainFragment target;

  public GalleryMainFragment_ViewBinding(GalleryMainFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type, naming the field in
    // the message.
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.gallery_pager_tabs, "field 'mTabs'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.gallery_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    GalleryMainFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewPager = null;
  }
}
