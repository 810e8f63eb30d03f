/*
 * Binds the channel book fragment's ViewPager from the pager id when constructed and sets it back
 * to null on unbind; a second unbind throws because the target is cleared first.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class ChannelBookMainFragment_ViewBinding implements Unbinder {
  private ChannelBookMainFragment target;

  public ChannelBookMainFragment_ViewBinding(ChannelBookMainFragment target, View source) {
    this.target = target;

    // Required lookup: ButterKnife throws if the pager id is missing or the view is not a
    // ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ChannelBookMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
