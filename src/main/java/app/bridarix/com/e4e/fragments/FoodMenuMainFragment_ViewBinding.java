/*
 * Binds each FoodMenuMainFragment view field to its required view in the root, failing if a view
 * is missing or of the wrong type. The tryAgain view is bound as a field and also gets a click
 * listener that calls retry with the clicked view cast to Button. unbind nulls every field and
 * removes that listener, and a second call throws IllegalStateException.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridarix.ladybird.R;

public class FoodMenuMainFragment_ViewBinding implements Unbinder {
  private FoodMenuMainFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View tryAgainView;

  public FoodMenuMainFragment_ViewBinding(final FoodMenuMainFragment target, View source) {
    this.target = target;

    View view;
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTabLayout.class);
    target.foodMenuProgressBar = Utils.findRequiredViewAsType(source, R.id.foodMenuProgressBarr, "field 'foodMenuProgressBar'", ProgressBar.class);
    target.RL = Utils.findRequiredViewAsType(source, R.id.noFoodMenuRL, "field 'RL'", RelativeLayout.class);
    target.loadingRL = Utils.findRequiredViewAsType(source, R.id.loadingRL, "field 'loadingRL'", RelativeLayout.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    target.DateRelativLayout = Utils.findRequiredViewAsType(source, R.id.DateRelativLayout, "field 'DateRelativLayout'", RelativeLayout.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // One lookup serves both the field and the click method, and the error text names both.
    view = Utils.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'retry'");
    target.tryAgain = Utils.castView(view, R.id.tryAgain, "field 'tryAgain'", Button.class);
    tryAgainView = view;
    // ButterKnife's debouncing listener keeps a burst of taps from calling retry several times in
    // a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.retry(Utils.castParam(clickedView, "doClick", 0, "retry", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FoodMenuMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind call hits the null check and throws.
    this.target = null;

    target.pager = null;
    target.tabs = null;
    target.foodMenuProgressBar = null;
    target.RL = null;
    target.loadingRL = null;
    target.dateTextView = null;
    target.DateRelativLayout = null;
    target.tv = null;
    target.tryAgain = null;

    // Removing the listener stops clicks from reaching the fragment after unbind.
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
